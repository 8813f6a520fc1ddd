/*
 * Thin facade over a PendingResult: each method forwards to the delegate with the same arguments,
 * except complete, which supplies the shared noValue sentinel as the result. The two constructors
 * differ only in whether a ReentrantLock is passed on.
 */
package app.core;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class TaskHandle {
   /**
    * Shared sentinel result for completions that carry no value. Its toString gives SOME rather
    * than the default class-and-hash text.
    */
   public static final Object noValue = new Object() {
      @Override
      public String toString() {
         return "SOME";
      }
   };
   public final PendingResult delegate;

   public TaskHandle(String name, ErrorChainer chainer, ReentrantLock lock, LogFactory loggerFactory) {
      this.delegate = new PendingResult(name, chainer, lock, loggerFactory);
   }

   public TaskHandle(String name, ErrorChainer chainer, LogFactory loggerFactory) {
      this.delegate = new PendingResult(name, chainer, loggerFactory);
   }

   public void await(long timeout, TimeUnit unit) {
      this.delegate.await(timeout, unit);
   }

   public void start() {
      this.delegate.start();
   }

   public void fail(Throwable error) {
      this.delegate.fail(error);
   }

   public boolean isRunning() {
      return this.delegate.isRunning();
   }

   public boolean isCompleted() {
      return this.delegate.isCompleted();
   }

   public boolean isCancelled() {
      return this.delegate.isCancelled();
   }

   public void cancel() {
      this.delegate.cancel();
   }

   public void complete() {
      // Every completion passes this same object, so a result can be checked against noValue by
      // identity.
      this.delegate.complete(noValue);
   }

   public void close() {
      this.delegate.close();
   }

   @Override
   public String toString() {
      return this.delegate.toString();
   }
}
