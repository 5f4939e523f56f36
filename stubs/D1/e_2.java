// Stand-in for Play Integrity's IntegrityTokenResponse, under its R8 name (D1.e_2); never made here.
package D1;

public abstract class e_2 {
}
