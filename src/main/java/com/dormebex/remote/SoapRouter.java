/*
 * Sends a workflow message as a SOAP request to a fixed adaptor endpoint and returns the reply
 * envelope as an HTTP message. When the message carries a titleId, send fills in a missing
 * providerId, taken from the title's partner, and a missing priority from the title manager, then
 * converts the message back to get its XML. Otherwise the original payload content is sent as it
 * is. Any XML declaration is stripped before the content is placed in the envelope body. The
 * overload that takes a destination list only throws.
 */
package com.dormebex.remote;

import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.ITitleManagerRemote;
import com.tandbergtv.watchpoint.pmm.util.XMLDocumentUtility;
import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.comm.routing.CommunicationException;
import com.tandbergtv.workflow.comm.routing.IRoutingService;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.HTTPMessage;
import com.tandbergtv.workflow.message.HTTPPayload;
import com.tandbergtv.workflow.message.IMessage;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.WPCLConverter;

import java.io.IOException;
import java.io.StringReader;
import java.util.InvalidPropertiesFormatException;
import java.util.List;

import javax.naming.NamingException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class SoapRouter implements IRoutingService{
	
	private final static String DESTINATION = "http://app:7070/workflow/services/AdaptorService";
	private final static String PRIORITY = "priority";
	private final static String PROVIDER_ID = "providerId";
	private final static String TITLE_ID = "titleId";
	/**
	 * WFS_MESSAGE is replaced with the raw payload text, so the payload must be an XML fragment
	 * that is valid inside soapenv:Body.
	 */
	private static final String ENVELOPE_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Header/><soapenv:Body>WFS_MESSAGE</soapenv:Body></soapenv:Envelope>";

	private static Logger logger = Logger.getLogger(SoapRouter.class);

	@Override
	public IMessage send(IMessage msg) throws CommunicationException {
		
		IMessage responseMessage = null;
		SOAPConnection connection = null;
		
		try {
			SOAPMessage message = MessageFactory.newInstance().createMessage();
			// An empty SOAPAction still satisfies SOAP 1.1, which requires the header to be
			// present.
			message.getMimeHeaders().addHeader("SOAPAction", "");
			WorkflowMessage wfsmsg = new WPCLConverter().convert(msg);
			
			String titleId = wfsmsg.getPayload().getValue(TITLE_ID);
			
			String msgContent = "";
			// A titleId made only of whitespace is treated as absent and skips all enrichment.
			if(titleId!=null && titleId.trim().length()>0){
				String providerId = wfsmsg.getPayload().getValue(PROVIDER_ID);
				if(providerId==null || providerId.trim().isEmpty()){
					//Find the providerId based on titleId.
					Long partnerId = getTitleManager().get(Long.valueOf(titleId)).getPartnerId();
					providerId = getPartnerManager().getPartner(partnerId).getProviderId();
				} 
				wfsmsg.getPayload().putValue(PROVIDER_ID, providerId);
			
				if(wfsmsg.getCommand().getParameterValue(PRIORITY)==null){
					// getTitleManager does a new JNDI lookup each time, so one send can perform
					// two lookups.
					String priority = getTitleManager().getPriority(Long.valueOf(titleId));
					wfsmsg.getCommand().addParameter(PRIORITY, priority);
				}
				// Converting the enriched message back is what makes the added providerId and
				// priority appear in the sent content.
				IMessage request = new WPCLConverter().convert(wfsmsg);
			
				msgContent = request.getPayload().getContent();
			} else{
				msgContent = msg.getPayload().getContent();
			}
			//remove the xml header, if there is one.
			int headerEnd = msgContent.indexOf("?>");
			if(headerEnd >= 0){
				msgContent = msgContent.substring(headerEnd+2);
			}
			
			//insert the message content into the envelope template
			String envelopeInstance = ENVELOPE_TEMPLATE.replace("WFS_MESSAGE", msgContent);
			
			//create a source for the soap content
		    SOAPPart soapPart = message.getSOAPPart();
		    // Replaces the whole SOAP part with the envelope text, so the default envelope from
		    // the factory is discarded.
		    soapPart.setContent(new StreamSource(new StringReader(envelopeInstance)));
			
			logger.debug("Making SOAP call to "+DESTINATION);
			connection = SOAPConnectionFactory.newInstance().createConnection();
		    SOAPMessage reply = connection.call(message, DESTINATION);
		    SOAPBody body = reply.getSOAPBody();
		    // A fault is only logged, and the faulty reply is still returned as a normal response.
		    if(body.getFault()!=null){
		    	SOAPFault fault = body.getFault();
		    	logger.warn(fault.getFaultString());
		    }
		    String response = XMLDocumentUtility.convertToString(reply.getSOAPPart());
		    		
			HTTPMessage httpMessage = new HTTPMessage(new HTTPPayload(response));
			logger.debug("responsemessage: "+httpMessage);
		    return (IMessage) httpMessage;
		} catch (SOAPException ex) {
			throw new CommunicationException("Could not send SOAP message.", ex);
		} catch (Exception ex) {
			// Catches everything else, including naming, lookup and number-format errors from the
			// enrichment step.
			throw new CommunicationException("Could not send xml from SOAP response message.", ex);
		} finally {
			// Closed on every path, so a failed call does not leave the connection open.
			if (connection != null) {
				try {
					connection.close();
				} catch (SOAPException ex) {
					logger.warn("Could not close SOAP connection.", ex);
				}
			}
		}
		
	}

	@Override
	public WorkflowMessage send(WorkflowMessage workflowMessage,
			List<IDestination> destinations) throws CommunicationException {
		throw new UnsupportedOperationException("This should not be called");
	}
	
	/**
	 * Gets the Title Manager
	 * 
	 * @return ITitleManagerRemote
	 * @throws InvalidPropertiesFormatException
	 * @throws NamingException
	 * @throws IOException
	 */
	public static ITitleManagerRemote getTitleManager()
			throws InvalidPropertiesFormatException, NamingException,
			IOException {
		// Each call does a new remote lookup, and nothing is cached.
		return RemoteClientFactory.newTitleManager();
	}
	
	public static IPartnerManagement getPartnerManager() {
		// Resolved from the local service registry rather than through JNDI.
		return (IPartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	}


}
