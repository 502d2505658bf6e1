/*
 * Checked exception carrying an IabResult. Every constructor ends in the last one, which takes the
 * message from the result and keeps the result for getError, so the result must be non-null.
 */
package uk.co.dravenix.slowcookerrecipes.billing;

public class RecipeException extends Exception {
    IabResult mResult;

    public RecipeException(int response, String message) {
        this(new IabResult(response, message));
    }

    public RecipeException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public RecipeException(IabResult r) {
        this(r, null);
    }

    public RecipeException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabResult getError() {
        return mResult;
    }
}
