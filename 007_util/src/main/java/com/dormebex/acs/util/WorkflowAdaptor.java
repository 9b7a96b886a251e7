package com.dormebex.acs.util;

import com.tandbergtv.watchpoint.routing.SoapRouter;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.comm.routing.IRoutingService;
import com.tandbergtv.workflow.message.IMessage;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WPCLCommand;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowPayload;
import com.tandbergtv.workflow.message.util.Unmarshaller;
import com.tandbergtv.workflow.message.util.WPCLConverter;
import com.dormebex.acs.stub.adi.AbstractWorkOrderRequest;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Adapts the Workflow class to the appropriate module in ACS to notify workflow
 * of the content workorder arrival.
 */

public class WorkflowAdaptor {

    private Logger logger = Logger.getLogger(WorkflowAdaptor.class);

    /**
     * Notify the workflow of the ingest request for the content.
     *
     * @param workOrderRequest
     * @return false if workflow answered with a nack or its response could not be parsed, true otherwise.
     */
    public boolean notifyWorkFlow(AbstractWorkOrderRequest workOrderRequest) {
        boolean notifyResult = true;

        try {
            // prepare WorkFlowMessage
            WorkflowMessage message = prepareIngestMessage(workOrderRequest);

            // Send the message
            WPCLCommand command = new WPCLCommand("create");
            message.setCommand(command);

            IRoutingService router = new SoapRouter();

            // response from Workflow Service
            IMessage reply = router.send(new WPCLConverter().convert(message));

            // Logged only after send returned, so this line marks a delivered message.
            logger.debug("Sent WPCL message to create targeting WO: "+message.toString());
            notifyResult = parseWorkflowResponse(reply);
        } catch (Exception e) {
            // Any failure while building, converting or sending is rethrown unchecked, so a false
            // result only ever comes from the reply check.
            notifyResult = false;
            logger.error("Error sending message - " + e.getMessage(), e);
            throw new RuntimeException(e);
        }

        return notifyResult;
    }

    /**
     * Only a nack reply maps to false; every other message type counts as success, and any parsing
     * or unmarshalling exception also yields false.
     */
    private boolean parseWorkflowResponse(IMessage reply) {

        boolean reqResult = true;

        try {
            Node wfsMessage = getWFSMessageNode(reply.getPayload().getContent());

            WorkflowMessage response = Unmarshaller.unmarshal(convertNodeToNewDocument(wfsMessage));
            logger.debug("Workflow response:"+response.getType());
            // check the response of the work flow
            // if workflow returns nack then there was an issue
            // with sending the content.
            if (WorkflowMessage.MessageType.nack.equals(response.getType())) {
                reqResult = false;
            }
        } catch (Exception e) {
            reqResult = false;
            logger.error("Failed to parse SOAP response from WorkFlow", e);
        }
        return reqResult;
    }

    private Document convertNodeToNewDocument(Node wfsMessage) throws TransformerException {

        TransformerFactory tf = TransformerFactory.newInstance();
        // A transformer with no stylesheet is an identity copy; writing into an empty DOMResult
        // makes the node the root of a new Document, detached from the SOAP envelope.
        Transformer xf = tf.newTransformer();

        DOMResult dr = new DOMResult();
        xf.transform(new DOMSource(wfsMessage), dr);
        // The cast holds because a DOMResult given no node creates a Document to hold the output.
        return (Document) dr.getNode();

    }

    /**
     * Returns the first WFSMessage element at any depth, or null when there is none or the string
     * fails to parse.
     */
    private Node getWFSMessageNode(String xmlStr) {

        DocumentBuilderFactory factory;

        factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            // reject DTDs so the response cannot pull in external entities
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Entity references stay as nodes instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();

            Document doc = builder.parse(new InputSource(new StringReader(xmlStr)));

            return (doc.getElementsByTagName("WFSMessage").item(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prepare the ingest message for workflow with the content information.
     *
     * @param workOrderRequest
     * @return
     */
    private WorkflowMessage prepareIngestMessage(AbstractWorkOrderRequest workOrderRequest) {

        // Build the message based on the request's message id.
        WorkflowMessage notificationReq = new WorkflowMessage(new MessageUIDImpl(workOrderRequest.getMessageUID()));

        // The request is sent as a notification carrying the "create" command set by the caller.
        notificationReq.setType(WorkflowMessage.MessageType.notification);
        WorkflowPayload payload = notificationReq.getPayload();

        populatePayload(payload, workOrderRequest);

        // HTTP source address.
        notificationReq.setSource(new HTTPDevice(ADIUtil.getNameServerAddress()));

        return notificationReq;
    }

    /*
     * populate workflow payload with request data
     */
    private void populatePayload(WorkflowPayload payload, AbstractWorkOrderRequest workOrderRequest) {
    	// The request fills the payload itself, so its fields depend on the concrete request
    	// subclass.
    	workOrderRequest.populatePayload(payload);
    }

}
