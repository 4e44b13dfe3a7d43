/*
 * Exposes three coroutine intrinsics to Java callers and returns exactly what the Kotlin standard
 * library gives back.
 */
package coroutine.intrinsics;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

/**
 * Static entry points only; each call delegates to kotlin.coroutines.intrinsics.IntrinsicsKt.
 */
public final class IntrinsicsKt {
  public IntrinsicsKt() {
  }

  /**
   * receiver and completion are passed through unchanged to createCoroutineUnintercepted.
   */
  public static final <R, T> Continuation<Unit> createCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
    // The coroutine is created but neither started nor intercepted; the caller must resume it.
    return kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
  }

  /**
   * Wraps the continuation with its context's ContinuationInterceptor, or returns it as is when
   * there is none.
   */
  public static final <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
    return kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
  }

  /**
   * A suspending function returns this marker to signal that it suspended.
   */
  public static final Object getCOROUTINE_SUSPENDED() {
    return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
  }
}
