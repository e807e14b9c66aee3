/* Stand-in for Branch's BranchError (a deep-link service that is not rebuilt here). */
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
