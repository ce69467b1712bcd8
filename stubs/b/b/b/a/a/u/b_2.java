// Stand-in for the mobile ads SDK, which is not served here: the initialization status.
package b.b.b.a.a.u;

public class b_2 {
}
