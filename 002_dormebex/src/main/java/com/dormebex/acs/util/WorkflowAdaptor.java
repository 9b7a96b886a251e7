/*
 * Builds a workflow notification from a work order request, sends it over SOAP to the workflow
 * adaptor endpoint, and reports whether the reply accepted it. notifyWorkFlow drives the steps in
 * order: prepareIngestMessage marshals the message, with the request filling the payload, then
 * getDestinationURL picks the endpoint, then the call is sent, then parseWorkflowResponse reads
 * the reply through convertNodeToNewDocument. Any exception thrown along the way, including the
 * RuntimeExceptions from preparation and URL lookup, turns into a false result rather than
 * propagating. The connection is closed whether or not the call succeeds.
 */
package com.dormebex.acs.util;

import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowPayload;
import com.tandbergtv.workflow.message.util.MarshalException;
import com.tandbergtv.workflow.message.util.Marshaller;
import com.tandbergtv.workflow.message.util.Unmarshaller;
import com.dormebex.acs.stub.adi.AbstractWorkOrderRequest;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class is to notify the Workflow application about an event
 */
public class WorkflowAdaptor {

	private Logger logger = Logger.getLogger(WorkflowAdaptor.class);

	/**
	 * Notifies Workflow application about an event
	 * 
	 * @param workOrderRequest
	 *            a Work Order Request to be sent
	 * @return true if workflow accepted the message
	 */
	public boolean notifyWorkFlow(AbstractWorkOrderRequest workOrderRequest) {

		// Never returned with this initial value: the value is replaced either by the parsed reply
		// or by false in the catch.
		boolean notifyResult = true;

		SOAPConnection connection = null;
		try {
			// Prepare Workflow notification message
			Document notificationReqDoc = prepareIngestMessage(workOrderRequest);
			String destinationUrl = getDestinationURL();
			logger.debug("Making SOAP call to " + destinationUrl);

			// Create message
			SOAPMessage message = MessageFactory.newInstance().createMessage();

			// Add SOAPAction header
			MimeHeaders headers = message.getMimeHeaders();
			// Adds an empty SOAPAction MIME header to the request.
			headers.addHeader("SOAPAction", "");

			// Add document to SOAPBody
			SOAPBody requestBody = message.getSOAPBody();
			requestBody.addDocument(notificationReqDoc);

			// Create soap connection
			connection = SOAPConnectionFactory.newInstance()
					.createConnection();

			// Send message to workflow AdaptorService
			SOAPMessage reply = connection.call(message, destinationUrl);

			// Parse the response and verify workflow acceptance
			notifyResult = parseWorkflowResponse(reply);

		} catch (Exception e) {
			notifyResult = false;
			logger.error("Error sending message - " + e.getMessage(), e);
		} finally {
			// The connection is still null when marshalling or the URL lookup fails, so there is
			// nothing to close in that case.
			if (connection != null)
				try {
					// A failure to close is only logged and leaves the already computed result
					// unchanged.
					connection.close();
				} catch (SOAPException e) {
					logger.error("Failed to close SOAPConnection - "
							+ e.getMessage(), e);
				}
		}
		return notifyResult;
	}

	private boolean parseWorkflowResponse(SOAPMessage reply) {
		boolean reqResult = true;
		try {
			// Retrieve http message body and parse the xml
			SOAPBody body = reply.getSOAPBody();
			// A fault is turned into an exception so the catch below records the request as
			// rejected.
			if (body.getFault() != null) {
				SOAPFault fault = body.getFault();
				throw new SOAPException("Got a soap fault in the response: "
						+ fault.getFaultString());
			}
			// Takes the body's first child node as the workflow reply message.
			Node wfsMessage = body.getFirstChild();
			System.out.println(wfsMessage);

			// Unmarshal the workflow response Document
			WorkflowMessage response = Unmarshaller
					.unmarshal(convertNodeToNewDocument(wfsMessage));
			logger.debug("Workflow response:" + response.getType());
			// Only an explicit nack counts as rejection; any other message type leaves the result
			// true.
			if (WorkflowMessage.MessageType.nack.equals(response.getType())) {
				reqResult = false;
			}
		} catch (Exception e) {
			reqResult = false;
			logger.error("Failed to parse SOAP response from WorkFlow", e);
		}
		return reqResult;
	}

	/**
	 * Copies the node into a fresh standalone Document by an identity transform, so the
	 * unmarshaller is given a whole document.
	 */
	private Document convertNodeToNewDocument(Node wfsMessage)
			throws TransformerException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer xf = tf.newTransformer();
		DOMResult dr = new DOMResult();
		xf.transform(new DOMSource(wfsMessage), dr);
		// A DOMResult created without a target node receives a new Document from the transformer,
		// so this cast holds.
		return (Document) dr.getNode();
	}

	private Document prepareIngestMessage(
			AbstractWorkOrderRequest workOrderRequest) {

		// The notification reuses the request's message UID.
		WorkflowMessage notificationReq = new WorkflowMessage(
				new MessageUIDImpl(workOrderRequest.getMessageUID()));

		notificationReq.setType(WorkflowMessage.MessageType.notification);

		WorkflowPayload payload = notificationReq.getPayload();

		populatePayload(payload, workOrderRequest);

		// Marks the notification's source as an HTTP device at the name server address.
		notificationReq.setSource(new HTTPDevice(ADIUtil.getNameServerAddress()));

		Document notificationReqDoc;
		try {
			notificationReqDoc = Marshaller.newMarshaller().marshal(
					notificationReq);
		} catch (MarshalException e) {
			logger.error("Failed to marshal notificationReq obj: "
					+ notificationReq + ". Error: " + e.getMessage());
			// Wrapped as unchecked; notifyWorkFlow catches it and returns false.
			throw new RuntimeException(e);
		}
		return notificationReqDoc;
	}

	private String getDestinationURL() {
		try {
			// The property key is used exactly as spelled, and a local AdaptorService URL is
			// passed as the fallback argument.
			return new ADIProperties().getProperty(
					"WORKFLOW_WEBSERVICE_UTL",
					"http://localhost:8080/workflow/services/AdaptorService");
		} catch (Exception e) {
			logger.error("Failed to get property WORKFLOW_WEBSERVICE_UTL", e);
			throw new RuntimeException(e);
		}
	}

	private void populatePayload(WorkflowPayload payload,
			AbstractWorkOrderRequest workOrderRequest) {
		// The request subclass decides what goes into the payload.
		workOrderRequest.populatePayload(payload);
	}
}
