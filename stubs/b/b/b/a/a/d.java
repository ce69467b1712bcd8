// Stand-in for the mobile ads SDK, which is not served here: an ad request and its builder.
package b.b.b.a.a;

public class d {
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
