// Stand-in for the mobile ads SDK, which is not served here: the initialization listener.
package b.b.b.a.a.u;

public interface c_2 {
    void a(b_2 initializationStatus);
}
