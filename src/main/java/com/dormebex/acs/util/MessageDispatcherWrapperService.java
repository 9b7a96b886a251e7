/*
 * Ties a shared workflow-creation message dispatcher to the container lifecycle. As a startup
 * singleton, the bean starts the dispatcher right after construction and stops it before
 * destruction.
 */
package com.dormebex.acs.util;

import com.tandbergtv.workflow.message.producer.WorkflowCreationMessageDispatcher;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

@Singleton
@Startup
public class MessageDispatcherWrapperService
{
    private final Logger logger = Logger.getLogger(MessageDispatcherWrapperService.class);
    /**
     * Static, so the dispatcher instance is fetched once, when the class loads, before start runs.
     */
    private static WorkflowCreationMessageDispatcher workflowCreationMessageDispatcher = WorkflowCreationMessageDispatcher.getInstance();

    @PreDestroy
    public void destroy()
    {
        // Called even if start failed earlier, since start never rethrows.
        workflowCreationMessageDispatcher.stop();
        logger.info("RabbitMQ message dispatcher service has been shutdown.");
    }

    /**
     * This method will be called when container starts
     * @throws Exception
     */
    @PostConstruct
    public void start() throws Exception
    {
        // Exceptions from start are logged, not rethrown, so deployment goes on without a working
        // dispatcher.
        try
        {
            logger.info("Initializing RabbitMQ message dispatcher service .");
            workflowCreationMessageDispatcher.start(10000L);
        } catch( Exception ex)
        {
            String  msg = "Error while initializing RabbitMQ Connection: " + ex.getMessage();
            logger.error(msg, ex);
        }
    }
}
