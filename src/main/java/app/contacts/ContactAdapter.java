/*
 * Shows the contact list in a RecyclerView backed by the application-wide ContactDatabase. A tap
 * on a row opens the editor, and a long press opens a popup menu to delete, copy or edit the
 * contact. The send icon stores the contact as MainActivity.pendingContact and opens a picker for
 * images and videos. Rows find their contact through the tags that onBindViewHolder puts on the
 * name and send views. The context given to the constructor must be a MainActivity, since results,
 * refreshes and new screens go through it.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import ru.mitabex.domashka.EditContactActivity;
import ru.mitabex.domashka.MainActivity;
import ru.mitabex.domashka.MainApplication;
import ru.mitabex.domashka.R;

public class ContactAdapter extends RecyclerView.Adapter {
    public AdapterView.OnItemSelectedListener itemSelectedListener;
    public Context context;
    /**
     * Taken once from MainApplication.contacts; if that field is later given a new object, this
     * adapter keeps showing the old one.
     */
    public ContactDatabase db;

    public ContactAdapter(Context context) {
        this.context = context;
        db = MainApplication.contacts;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener, PopupMenu.OnMenuItemClickListener {
        public TextView nameView;
        public TextView subjectView;
        public TextView commentView;
        public ImageView sendButton;
        public View itemView;

        @Override
        public void onClick(View v) {
            if (itemSelectedListener != null) {
                // слушатель выбора не вызывается
            }
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            MenuInflater inflate = popup.getMenuInflater();
            inflate.inflate(R.menu.menu_cardview, popup.getMenu());

            popup.setOnMenuItemClickListener(this);

            // Принудительно показываем иконки в меню
            try
            {
                // Reads PopupMenu's private mPopup helper by reflection to force icons; any
                // failure just leaves the icons hidden.
                @SuppressLint("DiscouragedPrivateApi") Field mFieldPopup = popup.getClass().getDeclaredField("mPopup");
                mFieldPopup.setAccessible(true);
                MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popup);
                mPopup.setForceShowIcon(true);
            }
            catch (Exception ignored)
            {
            }
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if(item == null) {
                return false;
            }
            if (item.getItemId() == R.id.menu_cardview_delete) {
                // getTag returns Object, so this calls remove(Object) and deletes the bound
                // contact itself, not an element at some index.
                MainApplication.contacts.contacts.remove(nameView.getTag());
                ((MainActivity) context).adapter.notifyDataSetChanged();
                // Saves after each change so the file on disk matches the list.
                MainApplication.contacts.save();
                return true;
            } else if (item.getItemId() == R.id.menu_cardview_copy) {
                Contact cOld = (Contact) nameView.getTag();
                // The copy is a separate object with the same values, so duplicate contacts are
                // allowed. The list is sorted again before refreshing.
                Contact cNew = new Contact(cOld.name,cOld.subject,cOld.email,cOld.comment);
                MainApplication.contacts.contacts.add(cNew);
                MainApplication.contacts.sort();
                ((MainActivity) context).adapter.notifyDataSetChanged();
                MainApplication.contacts.save();
                return true;
            } else if (item.getItemId() == R.id.menu_cardview_edit) {
                openEditor();
                return true;
            }
            return false;
        }

        public void openEditor() {
            // Opens EditContactActivity in edit mode with the contact's index in the database
            // list. indexOf uses equals, which Contact does not override, so it finds this very
            // object. Without a bound contact no index extra is sent. The result returns to
            // MainActivity with request code 1.
            Intent intent = new Intent(itemView.getContext(), EditContactActivity.class);
            intent.putExtra("cmd","edit");
            TextView name = itemView.findViewById(R.id.row_TextView_Name);
            Contact contact = (Contact) name.getTag();
            if(contact != null) {
                intent.putExtra("contact_pos", MainApplication.contacts.contacts.indexOf(contact));
            }
            ((MainActivity) context).startActivityForResult(intent, 1);
        }

        public ContactViewHolder(View itemView) {
            super(itemView);  // корневой элемент row.xml если это свой LinearLayout
            this.itemView = itemView;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEditor();
                }
            });

            this.itemView.setOnCreateContextMenuListener(this);
            this.sendButton = itemView.findViewById(R.id.row_ImageView_Send);
            this.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Kept in a static field so the contact is still known when the picker result
                    // returns to MainActivity with request code 101.
                    MainActivity.pendingContact = (Contact) view.getTag();
                    if (MainActivity.pendingContact != null) {
                        MainActivity activity = (MainActivity) context;
                        // Выбор изображений и видео для отправки:
                        try {
                            // Asks for any content but limits the choice to images and videos,
                            // allowing several at once.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
                        } catch (Exception e) {
                            // Any exception while starting the picker ends in a toast instead.
                            Toast.makeText(activity.getApplicationContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            this.nameView = itemView.findViewById(R.id.row_TextView_Name);
            this.subjectView = itemView.findViewById(R.id.row_TextView_Subject);
            this.commentView = itemView.findViewById(R.id.row_TextView_Comment);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rv, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder vd = (ContactViewHolder) holder;
            // Both the name view and the send button carry the contact; the menu and the editor
            // read it from the name view.
            Contact item = db.contacts.get(position);
            vd.nameView.setText(item.name);
            vd.nameView.setTag(item); // поместим контакт в тег для опознавателя, чтобы удалить хто надо
            vd.sendButton.setTag(item);
            vd.subjectView.setText(item.subject);
            vd.commentView.setText(item.comment);
            // An empty name or comment hides its view so the row closes up.
            if(item.name.length() > 0) {
                vd.nameView.setVisibility(View.VISIBLE);
            } else {
                vd.nameView.setVisibility(View.GONE);
            }
            if(item.comment.length() > 0) {
                vd.commentView.setVisibility(View.VISIBLE);
            } else {
                vd.commentView.setVisibility(View.GONE);
            }
            // The send icon appears only when the email has an '@' after its first character:
            // "a@b" shows it, while "@b" and "ab" do not.
            if(item.email.length() > 0 && item.email.indexOf("@") > 0) {
                vd.sendButton.setVisibility(View.VISIBLE);
            } else {
                vd.sendButton.setVisibility(View.GONE);
            }
    }

    @Override
    public int getItemCount() {
        return db.contacts.size();
    }
}
