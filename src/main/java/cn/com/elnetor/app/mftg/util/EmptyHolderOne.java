/*
 * An empty final class with no fields or methods.
 */
package cn.com.elnetor.app.mftg.util;

public final class EmptyHolderOne {
}
