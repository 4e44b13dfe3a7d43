package cn.com.elnetor.app.mftg.funbase;

/**
 * An advertisement row of table AD; the schema declares it, nothing reads it yet.
 */
public class AD {
}
