// Stand-in for UMP's ConsentRequestParameters, under the name its caller imports (consent.ConsentRequest).
package consent;

public class ConsentRequest {
    /**
     * Never read here; UMP applies it to consent requests.
     */
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequest(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public ConsentRequest build() {
            return new ConsentRequest(tagForUnderAgeOfConsent);
        }
    }
}
