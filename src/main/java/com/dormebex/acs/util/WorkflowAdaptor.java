/*
 * Turns a work order request into a workflow creation message and dispatches it with
 * ComponentType.ADI. notifyWorkFlow builds a notification message whose payload the request fills
 * itself, then attaches a create command. When the payload has a title id, it adds a priority
 * looked up from a rule engine service, then sends the message.
 */
package com.dormebex.acs.util;

import com.mediakind.cms.service.api.device.DeviceServiceClient;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WPCLCommand;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowPayload;
import com.tandbergtv.workflow.message.producer.ComponentType;
import com.tandbergtv.workflow.message.producer.WorkflowCreationMessageDispatcher;
import com.dormebex.acs.stub.adi.AbstractWorkOrderRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class WorkflowAdaptor {
    private Logger logger = Logger.getLogger(WorkflowAdaptor.class);

    private static final String PRIORITY = "priority";
    private static final String TITLE_ID = "titleId";

    private static final String RULE_ENGINE_SERVICE = "REAdaptorService";

    /**
     * Created on the first lookup and reused afterwards; getTitlePriority sets its adaptor service
     * again before every call.
     */
    private DeviceServiceClient deviceServiceClient;

    /**
     * Send a workflow creation message for the given work order request
     *
     * @param workOrderRequest
     * @return
     */
    public boolean notifyWorkFlow(AbstractWorkOrderRequest workOrderRequest) {
        // The method returns true whenever it returns. Any failure during building, priority
        // lookup or sending is logged and rethrown wrapped in a RuntimeException, so callers never
        // receive false.
        boolean notifyResult = true;
        try {

            //Preparing WPCL message
            WorkflowMessage message = prepareIngestMessage(workOrderRequest);
            WPCLCommand command = new WPCLCommand("create");
            message.setCommand(command);
           //Set priority for the execution
            updateWFSMessage(message);

            WorkflowCreationMessageDispatcher.send(ComponentType.ADI,  message);

            logger.debug("Sent WPCL message to create targeting WO: " + message.toString());

            return notifyResult;
        }
        catch (Exception e) {
            notifyResult = false;
            logger.error("Error sending message - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Helper to prepare the ingestion message using data from the workOrder
     *
     * @param workOrderRequest
     * @return
     */
    private WorkflowMessage prepareIngestMessage(AbstractWorkOrderRequest workOrderRequest) {
        WorkflowMessage notificationReq = new WorkflowMessage(new MessageUIDImpl(workOrderRequest.getMessageUID()));
        notificationReq.setType(WorkflowMessage.MessageType.notification);

        WorkflowPayload payload = notificationReq.getPayload();
        populatePayload(payload, workOrderRequest);

        // The source device address comes from the ORB_INIT_NS_ADDRESS system property and is null
        // when that property is unset.
        notificationReq.setSource(new HTTPDevice(ADIUtil.getNameServerAddress()));

        return notificationReq;
    }

    private void populatePayload(WorkflowPayload payload, AbstractWorkOrderRequest workOrderRequest) {
        workOrderRequest.populatePayload(payload);
    }

    private void updateWFSMessage(WorkflowMessage wfsmsg) throws Exception {
        String titleId = wfsmsg.getPayload().getValue(TITLE_ID);
        // A missing or blank title id skips the lookup, leaving the command without a priority
        // parameter.
        if(titleId == null || titleId.trim().length() == 0){
            return;
        }

        // A priority already on the command is kept; only an absent one triggers the rule engine
        // lookup.
        if (wfsmsg.getCommand().getParameterValue(PRIORITY) == null) {

            String priority = getTitlePriority(titleId);
            wfsmsg.getCommand().addParameter(PRIORITY, priority);
        }
    }



    private String getTitlePriority(String titleId) {
        deviceServiceClient = this.getDeviceServiceClient();
        deviceServiceClient.setAdaptorService(RULE_ENGINE_SERVICE);
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put(TITLE_ID, titleId);
        // The device service receives only the title id as input. The priority entry of its reply
        // is returned, or null if the reply has no such entry.
        Map<String,String> result = deviceServiceClient.execute("01re07", parameters);

        return result.get(PRIORITY);
    }


    private DeviceServiceClient getDeviceServiceClient(){
        if (deviceServiceClient == null){
            deviceServiceClient = new DeviceServiceClient();
        }
        return deviceServiceClient;
    }

}
