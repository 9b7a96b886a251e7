/*
 * Records the outcome of ingesting one provider item: optional title id and status, provider id,
 * two messages and two success flags. The flags change only through their setters, and the private
 * fields besides them have no setters.
 */
package com.dormebex.acs.util;

/**
 * Short constructor leaves titleId, titleStatus and validationMsg null. Both success flags stay
 * false until their setters are called.
 */
public class IngestionResult {
    private Long titleId;
    private String titleStatus;
    /**
     * Package-private, unlike the other fields, so classes in the same package can read or
     * reassign it without the getter.
     */
    String providerId;
    private boolean ingestionSucceed;
    private String ingestionFailureMsg;
    private boolean validationSucceed;
    private String validationMsg;

    public IngestionResult(String providerId, String ingestionFailureMsg) {
        this(null, null, providerId, ingestionFailureMsg, null);
    }

    /**
     * Stores each argument as given, with no null checks; the success flags are not parameters and
     * must be set afterwards.
     */
    public IngestionResult(final Long titleId, final String titleStatus, final String providerId, final String ingestionFailureMsg, final String validationMsg) {
        this.titleId = titleId;
        this.titleStatus = titleStatus;
        this.providerId = providerId;
        this.ingestionFailureMsg = ingestionFailureMsg;
        this.validationMsg = validationMsg;
    }

    public Long getTitleId() {
        return titleId;
    }

    public String getTitleStatus() {
        return titleStatus;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getValidationMsg() {
        return validationMsg;
    }

    public String getIngestionFailureMsg() {
        return ingestionFailureMsg;
    }

    public boolean isIngestionSucceed() {
        return ingestionSucceed;
    }

    /**
     * Independent of ingestionFailureMsg: setting true does not clear a stored failure message.
     */
    public void setIngestionSucceed(boolean ingestionSucceed) {
        this.ingestionSucceed = ingestionSucceed;
    }

    public boolean isValidationSucceed() {
        return validationSucceed;
    }

    public void setValidationSucceed(boolean validationSucceed) {
        this.validationSucceed = validationSucceed;
    }
}
