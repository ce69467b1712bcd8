// Stand-in for the mobile ads SDK, which is not served here: the ad listener, whose callbacks
// the stand-in never calls.
package b.b.b.a.a;

public abstract class b_2 {
    public void l() {
    }

    public void a(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }

    public void e() {
    }

    public void d() {
    }
}
