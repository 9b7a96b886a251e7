/* Stand-in for the client that hands workflow-creation messages to the workflow system's broker: appends each message as a line to the file named by system property workflow.messages. */
package com.tandbergtv.workflow.message.producer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * send throws IllegalStateException until start sets the shared static flag, start only logs its
 * timeout, and with workflow.messages unset nothing is written.
 */
public class WorkflowCreationMessageDispatcher {

	private static Logger logger = Logger.getLogger(WorkflowCreationMessageDispatcher.class);

	private static final WorkflowCreationMessageDispatcher instance = new WorkflowCreationMessageDispatcher();

	private static volatile boolean started;

	public static WorkflowCreationMessageDispatcher getInstance() {
		return instance;
	}

	public void start(long timeout) {
		logger.info("Dispatcher started, timeout " + timeout);
		started = true;
	}

	public void stop() {
		started = false;
		logger.info("Dispatcher stopped");
	}

	public static synchronized void send(ComponentType type, WorkflowMessage message) {
		if (!started) {
			throw new IllegalStateException("dispatcher not started");
		}
		String line = type + " " + message;
		logger.info("Send " + line);
		String fileName = System.getProperty("workflow.messages");
		if (fileName == null) {
			return;
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(fileName, true), StandardCharsets.UTF_8)) {
			out.write(line + "\n");
		} catch (IOException e) {
			throw new RuntimeException("Cannot write workflow message to " + fileName, e);
		}
	}
}
