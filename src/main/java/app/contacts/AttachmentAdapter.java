/*
 * Shows the selected attachments in a RecyclerView, one row per entry of
 * MainApplication.selectedFiles, each with a preview, an editable name, a rotate button for images
 * and buttons to move the row up or down. Listeners are created once per view holder. Each control
 * finds its attachment through the view tag that onBindViewHolder sets, so a recycled row always
 * acts on the attachment it currently shows. Edits go straight into the shared Attachment objects.
 * Moves reorder the shared list and renumber it through MainApplication.contacts. Rotation
 * rewrites the file on disk. After a move or rotation, every row is bound again.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import ru.mitabex.domashka.MainApplication;
import ru.mitabex.domashka.R;

public class AttachmentAdapter extends RecyclerView.Adapter {
    public AdapterView.OnItemSelectedListener itemSelectedListener;
    public Context context;

    public AttachmentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the views of one row; the rotate and move handlers refresh all rows through the outer
     * adapter's notifyDataSetChanged.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener, PopupMenu.OnMenuItemClickListener {
        public EditText nameEdit;
        public ImageButton rotateButton;
        public ImageButton moveUpButton;
        public ImageButton moveDownButton;
        public ImageView imageView;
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
            // Builds a popup anchored to the pressed view from the shared card menu; choices made
            // in it go to onMenuItemClick below.
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            MenuInflater inflate = popup.getMenuInflater();
            inflate.inflate(R.menu.menu_cardview, popup.getMenu());

            popup.setOnMenuItemClickListener(this);

            // Принудительно показываем иконки в меню
            try
            {
                // PopupMenu offers no public switch for icons, so its private mPopup helper is
                // read by reflection. If the field is absent or of another type, the exception is
                // swallowed and the menu shows without icons.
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
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning false reports every menu choice as not handled here.
            return false;
        }

        public AttachmentViewHolder(View itemView) {
            super(itemView);  // корневой элемент row.xml если это свой LinearLayout
            this.itemView = itemView;
            this.imageView = itemView.findViewById(R.id.row_gallery_ImageView);
            this.nameEdit = itemView.findViewById(R.id.row_gallery_EditText_ImageName);
            this.nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Writes each change of the text back into the bound attachment; the tag is
                    // null only before the first bind.
                    Attachment attachment = (Attachment) nameEdit.getTag();
                    if(attachment != null) {
                        attachment.name = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            this.rotateButton = itemView.findViewById(R.id.row_gallery_ImageButton_Rotate);
            this.rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Attachment a = (Attachment) view.getTag();
                    // Decodes the full image and turns it 90 degrees clockwise with filtering. It
                    // then re-encodes it as JPEG at quality 85 over the same file, so each press
                    // re-compresses the picture.
                    Bitmap bitmap = BitmapFactory.decodeFile(a.file.getAbsolutePath());

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    // Перезапишем файл местной иконки:
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(a.file);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Marks the attachment as changed and rebinds all rows, so the preview is
                    // decoded again from the rotated file.
                    a.modified = true;
                    notifyDataSetChanged();
                }
            });
            this.moveUpButton = itemView.findViewById(R.id.row_gallery_ImageButton_Up);
            this.moveUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Attachment a = (Attachment) view.getTag();
                    // indexOf compares with equals, which Attachment does not override, so it
                    // finds this very object.
                    int idxSource = MainApplication.selectedFiles.indexOf(a);
                    // Index 0 cannot move up, and index -1, for an attachment no longer in the
                    // list, fails the same test.
                    if(MainApplication.selectedFiles.size() > 1 && idxSource > 0) {
                        // Removing first and then inserting one place earlier swaps the item with
                        // its upper neighbour: [A, B, C] with C pressed becomes [A, C, B].
                        MainApplication.selectedFiles.remove(idxSource);
                        MainApplication.selectedFiles.add(idxSource - 1, a);
                        // Positions, and default names the user has not changed, follow the new
                        // list order, so the moved item and its neighbour trade numbers when they
                        // share a type.
                        MainApplication.contacts.renumberAttachments();
                        notifyDataSetChanged();
                    }
                }
            });
            this.moveDownButton = itemView.findViewById(R.id.row_gallery_ImageButton_Down);
            this.moveDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Attachment a = (Attachment) view.getTag();
                    int idxSource = MainApplication.selectedFiles.indexOf(a);
                    // The last index cannot move down.
                    if(MainApplication.selectedFiles.size() > 1 && idxSource < MainApplication.selectedFiles.size() - 1) {
                        MainApplication.selectedFiles.remove(idxSource);
                        MainApplication.selectedFiles.add(idxSource + 1, a);
                        MainApplication.contacts.renumberAttachments();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the gallery row without attaching it, since RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rv_gallery, parent, false);
        return new AttachmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentViewHolder vd = (AttachmentViewHolder) holder;
        Attachment a = MainApplication.selectedFiles.get(position);

        // A file that no longer exists gets the broken-link icon instead of a preview.
        if(a.file.exists()) {
            // покажем превью вложения:
            switch(a.type) {
                case Attachment.IMAGE: {
                    // Each bind decodes the preview again from disk, and nothing is cached between
                    // binds.
                    Bitmap bitmap = BitmapFactory.decodeFile(a.file.getAbsolutePath());
                    vd.imageView.setImageBitmap(bitmap);
                    break;
                }
                case Attachment.VIDEO: {
                    Bitmap vbm = ThumbnailUtils.createVideoThumbnail(a.file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    vd.imageView.setImageBitmap(vbm);
                    break;
                }
                case Attachment.INDETERMINATE:
                default:
                    vd.imageView.setImageResource(R.drawable.ic_action_imagelnk_broken);
                    break;
            }
        } else {
            vd.imageView.setImageResource(R.drawable.ic_action_imagelnk_broken); // bad link
        }
        // The tag must be set before setText. setText fires the text watcher, which then writes
        // the name into this attachment rather than into the one the row showed before.
        vd.nameEdit.setTag(a); // поместим файл-вложение в тег для опознавателя
        vd.nameEdit.setText(a.name);
        vd.rotateButton.setTag(a); // поместим файл-вложение в тег для опознавателя
        // Only images can be rotated; for other types the button is removed from the layout.
        vd.rotateButton.setVisibility(a.type == Attachment.IMAGE ? View.VISIBLE : View.GONE);
        vd.moveUpButton.setTag(a); // поместим файл-вложение в тег для опознавателя
        vd.moveDownButton.setTag(a); // поместим файл-вложение в тег для опознавателя
    }

    @Override
    public int getItemCount() {
        // The row count reads the shared list directly, so any change to that list must be
        // followed by a notify call.
        return MainApplication.selectedFiles.size();
    }
}
