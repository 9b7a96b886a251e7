package com.dormebex.acs.stub.adi;

import com.tandbergtv.workflow.message.WorkflowPayload;
import com.dormebex.acs.util.ApplicationProperties;

/**
 * Base for work order requests that carry a message UID and write their fields into a workflow
 * payload as strings.
 */
public abstract class AbstractWorkOrderRequest {

    protected static final int MAX_PARAMETER_SIZE = 4000;

    private String messageUID;

    public AbstractWorkOrderRequest(String messageUID) {
        this.messageUID = messageUID;
    }

    /**
     * Identifies whether workorder request succeeded or failed
     * 
     * @return
     */
    public abstract boolean succeeded();

    /**
     * If the work order request succeeded or not
     * 
     * @return "true" or "false"
     */
    public abstract String getSuccess();

    /**
     * If message is failed will get the reason(message) about failure.
     * Otherwise there will be a confirmation message
     * 
     * @return
     */
    public abstract String getMessage();

    /**
     * Populate payload with parameters
     * 
     * @param payload
     */
    public abstract void populatePayload(WorkflowPayload payload);

    public String getMessageUID() {
        return messageUID;
    }

    /**
     * Null becomes an empty string and longer values are cut to the first MAX_PARAMETER_SIZE
     * characters, so a 5000-character message is stored as its first 4000.
     */
    protected void putValue(WorkflowPayload payload, String parameterName, Object value) {
        String strValue;
        if (value == null) {
            strValue = "";
        } else if (value.toString().length() > MAX_PARAMETER_SIZE) {
            strValue = value.toString().substring(0, MAX_PARAMETER_SIZE);
        } else {
            strValue = value.toString();
        }
        payload.putValue(parameterName, strValue);
    }

    protected String getConfiguredContentClass() {
        try {
            // by default return Default
            return ApplicationProperties.getInstance().getProperty("CONTENT_CLASS", "Default");
        } catch (Exception ex) {
            // Any failure reading the property is rethrown unchecked, so callers such as toString
            // and populatePayload can fail with it.
            throw new RuntimeException(ex);
        }
    }
}
