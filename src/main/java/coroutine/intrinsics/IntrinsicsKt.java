package coroutine.intrinsics;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

/**
 * Static entry points only; each call delegates to IntrinsicsSupport or SuspendSupport.
 */
public final class IntrinsicsKt extends SuspendSupport {
  public IntrinsicsKt() {
  }

  /**
   * receiver and completion are passed through unchanged to IntrinsicsSupport.create.
   */
  public static final <R, T> Continuation<Unit> createCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
    return IntrinsicsSupport.create(block, receiver, completion);
  }

  public static final <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
    return IntrinsicsSupport.intercept(continuation);
  }

  public static final Object getCOROUTINE_SUSPENDED() {
    return SuspendSupport.suspendedMarker();
  }
}
