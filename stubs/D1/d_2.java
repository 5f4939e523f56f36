// Stand-in for Play Integrity's IntegrityTokenRequest, under its R8 name (D1.d_2): a = builder;
// Builder b = setNonce, a = build.
package D1;

public class d_2 {
    private final String nonce;

    private d_2(String nonce) {
        this.nonce = nonce;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String nonce;

        public Builder b(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public d_2 a() {
            return new d_2(nonce);
        }
    }
}
