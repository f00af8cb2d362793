/*
 * Sets up process-wide libraries at startup: the Baidu map SDK, JPush, a Universal Image Loader
 * configuration with its disk cache, and the app's own service, started by action. After those
 * steps it stores the singleton, passes it to CCPAppManager, clears the saved chatting contact id
 * and applies a second image loader configuration for the chat module. The two meta-data readers
 * report boolean switches from the manifest.
 */
package org.pribenor.yueyi.fragment;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecdemo.common.utils.ECPreferenceSettings;
import com.yuntongxun.ecdemo.common.utils.ECPreferences;
import com.yuntongxun.ecdemo.common.utils.LogUtil;

import java.io.File;
import java.io.InvalidClassException;

/**
 * 应用入口类，初始化各SDK与图片加载器
 */
public class MyApplication extends Application {

    public static long DOWNLOAD_ID = -1;
    private ImageLoader imageLoader;

    private static MyApplication instance;
    /**
     * Returns null, after logging a warning, until onCreate has stored the instance.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            LogUtil.w("[ECApplication] instance is null.");
        }
        return instance;
    }


    @Override
    public void onCreate() {

        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
        JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush

        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "images");

        // Memory and disk caching are on for every display call that uses these defaults.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        imageLoader = ImageLoader.getInstance();

        // Decoded images kept in memory are capped at 480x800, the memory cache at 20000000 bytes,
        // with five loader threads just below normal priority; one size per image is kept in
        // memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(20000000))
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .build();

        imageLoader.init(config);

        // setPackage makes the intent explicit to this package, which startService requires from
        // Android 5.0 on.
        Intent intent = new Intent("org.pribenor.yueyi.service").setPackage(getPackageName());
        startService(intent);

        // Set only here, after the SDK and loader setup above, so any getInstance call made during
        // those steps gets null.
        instance = this;
        CCPAppManager.setContext(instance);
        setChattingContactId();
        initImageLoader();
    }

    /**
     * 重新启动需要需要为""
     */
    private void setChattingContactId() {
        try {
            // A failed save is only printed; startup goes on.
            ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, "", true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }


    /**
     * Configures the loader for the chat module: a single thread at a lower priority, a
     * weak-reference memory cache, last-in-first-out order so the newest requests load first, and
     * md5-derived file names in the "ECSDK_Demo/image" cache directory.
     */
    private void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "ECSDK_Demo/image");//设置图片下载缓存目录
        // 设置ImageLoader的配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                // 线程池内加载的数量
                .threadPoolSize(1)
                // 线程优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 内存缓存
                .memoryCache(new WeakMemoryCache())
                // 将保存的时候的URI名称用MD5 加密
                .diskCacheFileNameGenerator(CCPAppManager.md5FileNameGenerator)
                // 任务处理顺序
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                // 磁盘缓存路径
                .diskCache(new UnlimitedDiscCache(cacheDir, null, CCPAppManager.md5FileNameGenerator))
                // 默认图片设置
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Reads the boolean "LOGGING" manifest meta-data; false when the key is absent or the package
     * lookup fails.
     */
    public boolean getLoggingSwitch() {
        boolean logging = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            logging = appInfo.metaData.getBoolean("LOGGING");
            LogUtil.w("[ECApplication - getLogging] logging is: " + logging);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return logging;
    }

    /**
     * Reads the boolean "ALPHA" manifest meta-data in the same way, defaulting to false.
     */
    public boolean getAlphaSwitch() {
        boolean alpha = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            alpha = appInfo.metaData.getBoolean("ALPHA");
            LogUtil.w("[ECApplication - getAlpha] Alpha is: " + alpha);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return alpha;
    }

    /**
     * Only forwards to the base class; no caches are trimmed here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
