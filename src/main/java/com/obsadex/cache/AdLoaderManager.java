package com.obsadex.cache;

import android.content.Context;


import java.lang.ref.WeakReference;

/**
 * 加载器的管理类
 * 单例模式：保证在内存中只有唯一一个管理类实例
 */
public class AdLoaderManager {
    // volatile 保证了在多线程环境下，变量的可见性和禁止指令重排
    private volatile static AdLoaderManager instance;

    /**
     * Held weakly; it is the application context, which lives as long as the process.
     */
    private WeakReference<Context> contextRef;
    private LoaderProvider provider;
    private AdLoadDispatcher dispatcher;

    public static final String TAG = "com.obsadex.i.c";

    /**
     * 根据context获取单例对象
     * @param context context
     * @return 唯一对象
     */
    public static AdLoaderManager getInstance(Context context) {
        // Double-checked locking; relies on the volatile field so other threads never see a
        // half-built instance.
        if (instance == null) {
            synchronized (AdLoaderManager.class) {
                if (instance == null) {
                    // Only the first caller's application context is kept; later calls ignore their
                    // argument.
                    instance = new AdLoaderManager(context);
                }
            }
        }
        return instance;
    }

    private AdLoaderManager(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * 获取一个唯一的{@link #dispatcher}，如果没有就初始化一个
     * @return 维护的 AdLoadDispatcher
     */
    public final synchronized AdLoadDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new AdLoadDispatcher();
        }
        return dispatcher;
    }

    /**
     * 获取一个唯一的{@link #provider}，如果没有就初始化一个
     * @return 维护的 LoaderProvider
     */
    public final synchronized LoaderProvider getProvider() {
        if (provider == null) {
            provider = new LoaderProvider();
        }
        return provider;
    }

    public final class AdLoadDispatcher {

        private com.mobvista.msdk.base.common.e.b loader;

        public AdLoadDispatcher() {
        }

        /**
         * 向{@link #loader}添加监听
         * @param listener 待添加的监听
         */
        public final synchronized void request(com.mobvista.msdk.base.common.e.a_2 listener) {
            try {
                // If the context is gone, loader stays null and the next line throws; the catch
                // below swallows that, so the listener is silently dropped.
                if (loader == null) {
                    Context context = contextRef.get();
                    if (context != null) {
                        loader = new com.mobvista.msdk.base.common.e.b(context, (byte) 0);
                    }
                }
                // The loader is built lazily once and reused for every later request on this
                // dispatcher.
                loader.b(listener);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        public final synchronized void requestWithListener(com.mobvista.msdk.base.common.e.a_2 listener,
                com.mobvista.msdk.base.common.e.a_2.b callback) {
            try {
                if (loader == null) {
                    Context context = contextRef.get();
                    if (context != null) {
                        loader = new com.mobvista.msdk.base.common.e.b(context, (byte) 0);
                    }
                }
                // Same null handling as request: a collected context means the call is skipped
                // after a printed stack trace.
                loader.a(listener, callback);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public class LoaderProvider {

        private volatile com.mobvista.msdk.base.common.e.b loader;

        public final com.mobvista.msdk.base.common.e.b getLoader() {
            if (loader == null) {
                // Locks on the class, so all LoaderProvider instances share one lock though each
                // has its own loader.
                synchronized (LoaderProvider.class) {
                    if (loader == null) {
                        Context context = contextRef.get();
                        if (context != null) {
                            loader = new com.mobvista.msdk.base.common.e.b(context, 5);
                        }
                    }
                }
            }
            // May return null when the context has been collected before the first call.
            return loader;
        }
    }
}
