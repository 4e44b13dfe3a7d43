/*
 * Returns uniform random integers in a half-open range, with a new Random on each call. For
 * example, randomInt(5, 8) gives 5, 6 or 7.
 */
package cn.com.elnetor.app.mftg.util;

import java.util.Random;

public class RandomUtils {


    /**
     * 随机生成[min，max)区间的整数，max不大于min时返回0
     * 例如：生成0-999直接    randomInt(0,1000)就可以
     */
    public static int randomInt(int min, int max) {

        if (max > min) {
            return new Random().nextInt(max - min) + min;
        }
        return 0;
    }

}
