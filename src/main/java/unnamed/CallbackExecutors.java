/*
 * Shared callback executor built once at class load, with one thread from NamedThreadFactory and
 * an unbounded queue, so tasks run one at a time in submission order.
 */
package unnamed;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.internal.common.zzf;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class CallbackExecutors {
   public static final ExecutorService callbackExecutor;

   static {
      zzf.zza();
      NamedThreadFactory threadFactory = new NamedThreadFactory("CallbackExecutor");
      ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
      // Lets that single thread exit after 60 idle seconds; a new one starts with the next task.
      executor.allowCoreThreadTimeOut(true);
      callbackExecutor = Executors.unconfigurableExecutorService(executor);
   }
}
