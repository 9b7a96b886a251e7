package com.dormebex.acs.stub.adi;

import com.tandbergtv.workflow.message.WorkflowPayload;
import com.dormebex.acs.util.ADIProperties;

/**
 * Abstract class for representing successful and unsuccessful work order requests. To create a concrete
 * implementation, extend this class and implement all abstract methods.
 */
public abstract class AbstractWorkOrderRequest {

    /**
     * Upper limit, in characters, for each value written to the payload.
     */
    protected final static int MAX_PARAMETER_SIZE = 4000;

    // A unique identifier for the request
    private String messageUID;

    /**
     * Constructor
     */
    public AbstractWorkOrderRequest (String messageUID) {

        this.messageUID = messageUID;
    }

    /**
     * Returns true if all required work orders from the work flow payload returned successfully and false otherwise.
     * For a concrete implementation, write code that interprets the values in the workflow payload, and returns true
     * if the work orders complete successfully.
     * 
     * @return true if the work order succeeded, false otherwise.
     */
    public abstract boolean succeeded();

    /**
     * Returns the constant that represents the success of the work order request.
     * 
     * @return the constant that represents the success of the work order request
     */
    public abstract String getSuccess();

    /**
     * Returns the message of the work order request.
     * 
     * @return the message of the work order request.
     */
    public abstract String getMessage();

    /**
     * Put data extracted from this work order request into the given payload.
     * 
     * @param payload data is put into this object
     */
    public abstract void populatePayload(WorkflowPayload payload);

    /**
     * Returns the message uid for this request. 
     * 
     * @return the message uid for this request
     */
    public String getMessageUID() {
        return messageUID;
    }

    /**
     * Put the given name and value into the payload. Check to ensure the value length is valid.
     * 
     * @param payload data is put into this object
     * @param parameterName the name of the parameter to assign the value to
     * @param value the value of the parameter
     */
    protected void putValue(WorkflowPayload payload, String parameterName, Object value) {

        // A null value becomes "". A longer value keeps only its first 4000 characters, so a
        // 4500-character value stores 4000.
        String strValue = null;

        // Check to ensure the value length is valid
        if (value == null) {
            strValue = "";
        } else if (value.toString().length() > MAX_PARAMETER_SIZE) {
            strValue = value.toString().substring(0, MAX_PARAMETER_SIZE);
        } else {
            strValue = value.toString();
        }

        payload.putValue(parameterName, strValue);
    }

    /**
     * Return the content class configured in ADI properties.
     * @return the configured content class, or "Default" if none is configured
     */
    protected String getConfiguredContentClass () {
        
        // Returned when CONTENT_CLASS is not set.
        String defaultClass = "Default";
        
        try {
            // New ADIProperties are built on every call.
            return new ADIProperties().getProperty("CONTENT_CLASS", defaultClass);
        }
        catch (Exception e) {
            // A failure loading the properties is rethrown unchecked, so callers need not declare
            // it.
            throw new RuntimeException(e);
        }
        
    }
}
