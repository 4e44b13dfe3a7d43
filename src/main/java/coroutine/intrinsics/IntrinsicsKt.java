package coroutine.intrinsics;

import coroutine.CoroutineCallback;

import core.UnitValue;

import function.BinaryFunction;

/**
 * Static entry points only; each call delegates to IntrinsicsSupport or SuspendSupport.
 */
public final class IntrinsicsKt extends SuspendSupport {
  public IntrinsicsKt() {
  }

  /**
   * receiver and completion are passed through unchanged to IntrinsicsSupport.create.
   */
  public static final <R, T> CoroutineCallback<UnitValue> createCoroutine(BinaryFunction<? super R, ? super CoroutineCallback<? super T>, ? extends Object> block, R receiver, CoroutineCallback<? super T> completion) {
    return IntrinsicsSupport.create(block, receiver, completion);
  }

  public static final <T> CoroutineCallback<T> intercepted(CoroutineCallback<? super T> continuation) {
    return IntrinsicsSupport.intercept(continuation);
  }

  public static final Object getCOROUTINE_SUSPENDED() {
    return SuspendSupport.suspendedMarker();
  }
}
