package com.renvorio.pacs.impaxee.xds.source;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * A factory that provides instances of {@link IXDSDocumentSource}. The concrete factory class is selected
 * through {@link FactorySelector}.<p>
 * Note that the selected class must be an implementation of <code>this</code>, not of
 * <code>IXDSDocumentSource</code> itself.
 *
 */
public abstract class XDSDocumentSourceFactory {

    // - Singleton ---------------------------------------------------------------------------------
    private static class LazyHolder {
    	/**
    	 * initialize runs on the first getInstance call, and the JVM makes class initialization
    	 * thread-safe. If it fails, this and every later call throws an Error.
    	 */
    	private static final XDSDocumentSourceFactory instance = initialize();
    }
    
    /**
     * Every call goes through the one factory. Whether a new source is returned each time depends
     * on the selected factory.
     */
    public static IXDSDocumentSource getInstance() {
        return LazyHolder.instance.getDocumentSourceInt();
    }
    
	public abstract IXDSDocumentSource getDocumentSourceInt();

	private static XDSDocumentSourceFactory initialize() {
		Exception exception = null;
		try {
			// The class name comes from FactorySelector, keyed by this class's name. The class
			// needs an accessible no-argument constructor.
			final Class<?> clazz = Class.forName(FactorySelector.createFactory(XDSDocumentSourceFactory.class.getName()));
			return (XDSDocumentSourceFactory)clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			exception = e;
		}
		// Any reflection failure is rethrown unchecked, with the cause attached.
		throw new RuntimeException("Failed to create factory " + XDSDocumentSourceFactory.class.getName(), exception); //$NON-NLS-1$
	}
}
