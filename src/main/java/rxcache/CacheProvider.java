package rxcache;

import result.CacheResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import config.CacheConfig;

/**
 * Implementations wrap source with caching chosen by cacheMode, storing under key for expireTime.
 */
public interface CacheProvider {

    /**
     * @param cacheMode 缓存策略
     * @param key cacheKey
     * @param expireTime 过期时间
     * */
    <T> Observable<CacheResult<T>> withCache(CacheConfig cacheMode, String key, long expireTime, Observable<T> source, Type type);

}
