package app.flow;

/**
 * How the user entered sign-up; its source name is sent to analytics as sign_up_source.
 */
public enum ThreadAudienceViewModel {
    VANILLA_SIGN_UP_FLOW("vanilla"),
    EMAIL_INVITATION("email_invitation"),
    INVITATION_LINK("invitation_link");

    private final String sourceName;

    ThreadAudienceViewModel(String sourceName) {
        this.sourceName = sourceName;
    }

    public final String getSourceName() {
        return this.sourceName;
    }
}
