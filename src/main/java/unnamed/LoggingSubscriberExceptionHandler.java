/*
 * Guava EventBus exception handler that logs a subscriber's failure at SEVERE. The logger is named
 * after the EventBus class and the bus identifier, so a bus with identifier orders logs to
 * com.google.common.eventbus.EventBus.orders.
 */
package unnamed;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggingSubscriberExceptionHandler implements SubscriberExceptionHandler {
   public static final LoggingSubscriberExceptionHandler INSTANCE = new LoggingSubscriberExceptionHandler();

   @Override
   public final void handleException(Throwable exception, SubscriberExceptionContext context) {
      String busClassName = EventBus.class.getName();
      String identifier = context.getEventBus().identifier();
      int loggerNameLength = TextUtil.sumLength(busClassName.length() + 1, identifier);
      Logger logger = Logger.getLogger(new StringBuilder(loggerNameLength).append(busClassName).append(".").append(identifier).toString());
      Level level = Level.SEVERE;
      // The message strings are built only when SEVERE is enabled for that logger.
      if (logger.isLoggable(level)) {
         Method subscriberMethod = context.getSubscriberMethod();
         String methodName = subscriberMethod.getName();
         // Guava subscriber methods take exactly one parameter, so index 0 is the event's declared
         // type.
         String parameterTypeName = subscriberMethod.getParameterTypes()[0].getName();
         String subscriber = String.valueOf(context.getSubscriber());
         String event = String.valueOf(context.getEvent());
         int capacity = TextUtil.sumLength(80, methodName);
         capacity += parameterTypeName.length();
         capacity += subscriber.length();
         capacity += event.length();
         // The throwable is attached to the log record, so its stack trace is logged along with
         // the method, its parameter type, the subscriber and the event.
         logger.log(level, TextJoiner.appendParts(new StringBuilder(capacity).append("Exception thrown by subscriber method ").append(methodName).append('(').append(parameterTypeName), ") on subscriber ", subscriber, " when dispatching event: ", event), exception);
      }
   }
}
