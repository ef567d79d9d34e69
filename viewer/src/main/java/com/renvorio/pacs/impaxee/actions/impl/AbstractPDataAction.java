package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.base.util.TextUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPluginDataIncompatibility;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base class of {@link PAction}s that work on image display data.
 * <p>
 * The inner actions use a {@link PDataScope} or a {@link PDataProvider} to
 * determine the data to process in {@link PAction#perform(Component)}.
 * <p>
 * The actual data may be {@link VisData}, {@link VisScreen2}, {@link VisDisplay2} etc. of varying
 * {@link PDataScope scope}.
 *
 */
public abstract class AbstractPDataAction implements PDataAction
{
	private final static ALogger LOGGER = ALogger.getLogger( AbstractPDataAction.class );

	/**
	 * Fixed array of actions indexed by {@link PDataScope#ordinal()}, one per
	 * available scope.
	 */
	protected PAction[] dynamicContentActions;

	/**
	 * Subclasses using this constructor have to call {@link #init()} at the end.
	 */
	public AbstractPDataAction(boolean doNotInit) {
	}

	public AbstractPDataAction()
	{
		// init() runs inside this constructor, before subclass fields are initialized, so
		// overrides of getAvailableScopes and createDataAction must not rely on them. Subclasses
		// that need their own fields use the boolean constructor and call init() themselves.
		init();
	}

	/**
	 * (Re)Initializes {@link #dynamicContentActions} according to the available
	 * {@link #getAvailableScopes scopes}.
	 * <p>
	 * Implementations of these subclasses may use this method to reinitialize
	 * themselves.
	 */
	public void init()
	{
		PDataScope[] availableScopes = getAvailableScopes();
		// The array is sized for all scopes, not just the available ones, so any scope's ordinal
		// is a valid index. Slots of unavailable scopes stay null, and getAction reports those.
		dynamicContentActions = new PAction[PDataScope.values().length];

		for( PDataScope scope : availableScopes )
			dynamicContentActions[scope.ordinal()] = createDataAction( scope, null );
	}

	/**
	 * Creates a new {@link PAction} for the given scope and
	 * provider (one of them <b>must</b> be null).
	 */
	abstract protected PAction createDataAction( PDataScope scope, PDataProvider provider );

	@Override
	public final PAction getAction( PDataScope scope )
	{
		// A null slot means the scope is not among getAvailableScopes(), so an exception is thrown
		// instead of returning null.
		PAction action = dynamicContentActions[scope.ordinal()];
		if( action == null )
			throw new ActionNotFoundException( getID(), scope );
		return action;
	}

	@Override
	public final PAction createAction( PDataProvider dataProvider )
	{
        // The scope is null here, so the action works only from the provider, as createDataAction
        // requires one of the two to be null.
        return createDataAction( null, dataProvider );
	}

	@Override
	public boolean canHandleDataProvider( PDataProvider.ProviderType provider )
    {
        // Only display providers are accepted. Subclasses override this to accept other provider
        // types.
        return PDataProvider.ProviderType.Display == provider;
	}
	
	
	/**
	 * Get current image (lastModified). Will return null if no such image could be found.
	 */
	public static VisData getCurrentImage() {
    	return VisData.getLastModified();
    }
    
	/**
	 * Get current display (lastModified). Will return null if no such display could be found.
	 */
    public static VisDisplay2 getCurrentDisplay() {
    	VisData vis = VisData.getLastModified();
    	if( vis == null ) return null;
    	return vis.getParent().getVisDisplay();
    }
    
	/**
	 * Get current screen (lastModified). Will return null if no such screen could be found.
	 */
    public static VisScreen2 getCurrentScreen() {
    	VisData vis = VisData.getLastModified();
    	if( vis == null ) return null;
    	return vis.getParent().getVisDisplay().getScreen();
    }
    
    /**
     * Get current {@link IStudyData data objects} that correspond to given scope. Will return empty list if no
     * such objects could be found.
     */
    public static List<IStudyData> getDataObjects(PDataScope scope) {
        // Only FullStudyGroup and FullStudy are supported here. Every other scope, or no last
        // modified image, gives an empty list.
        VisData lastModified = VisData.getLastModified();
        if (lastModified != null) {
            switch (scope) {
            case FullStudyGroup:
                return lastModified.getParent().getDisplaySet().getStudyGroup().getStudies();
            case FullStudy:
                return Collections.singletonList(lastModified.getStudyData());

            default:
                // no support for other scopes
            }
        }
        
        return Collections.emptyList();
    }

    /**
     * Get current {@link VisData}s that correspond to given scope. Will return empty list if no
     * such objects could be found.
     */
	public static List<VisData> getVisDatas(PDataScope scope) {
		VisData vis = null;
		switch(scope) {
		case FullStudyGroup:
		case FullStudy:
			// These study-level scopes are served by getDataObjects, not as VisData.
			return Collections.emptyList();

		case SelectedImages:
			vis = VisData.getLastModified();
			if( vis == null ) return Collections.emptyList();
			return vis.getParent().getSelectedVis();

		case KeyImages:
			IPatientRepresentation patient = DataSelectionManager.getInstance().getCurrentPatient();
			if(patient == null) {
				return Collections.emptyList();
			} else {
				// The set merges key images found in several studies and gives fast contains()
				// lookups in the loop below.
				Set<IFrameObjectData> keyImages = new HashSet<IFrameObjectData>();
				for( IStudyData study : patient.getPatientData().getStudies() )
					keyImages.addAll(study.getKeyImageManager().getKeyImages());

				if(!keyImages.isEmpty()) {
					List<VisData> images = new ArrayList<VisData>(keyImages.size());
					// Only key images currently shown are returned, in the order of
					// getAllVisDatas, not the key image order.
					List<VisData> allVisDatas = JVision2.getMainFrame().getAllVisDatas();
					for( VisData visData : allVisDatas ) {
					    IFrameObjectData object = visData.getFrameData();
					    if (object != null && keyImages.contains(object)) {
					        images.add(visData);
					    }
					}
					return images;
				} else {
					return Collections.emptyList();
				}
			}
		case CurrentDisplay:
			vis = VisData.getLastModified();
			if( vis == null ) return Collections.emptyList();
			// This is a copy, so callers may modify the result without touching the display's own
			// list.
			return new ArrayList<VisData>(vis.getParent().getVis());

		case AllDisplayed:
			return JVision2.getMainFrame().getAllVisDatas();

		case CurrentStudy:
			vis = VisData.getLastModified();
			if( vis == null ) return Collections.emptyList();
			String studyUID = vis.getImageInformation().getStudyInstanceUID();
			// Non-matching entries are removed in place through the iterator, so the list from
			// getAllVisDatas must allow removal. Images without image information are dropped too.
			List<VisData> allVisDatas = JVision2.getMainFrame().getAllVisDatas();
			for( Iterator<VisData> i = allVisDatas.iterator(); i.hasNext(); ) {
				VisData data = i.next();
				if( data.getImageInformation() == null ||
						!data.getImageInformation().getStudyInstanceUID().equals(studyUID))
					i.remove();
			}
			return allVisDatas;

		case CurrentImage:
			vis = VisData.getLastModified();
			if( vis == null ) return Collections.emptyList();
			return Collections.singletonList(vis);

		default:
			// no support for other scopes
		}

		return Collections.emptyList();
	}

    
    /**
     * Get {@link VisDisplay2}s that correspond to given scope. Will return empty list if no
     * such objects could be found.
	 */
	public static List<VisDisplay2> getVisDisplays(PDataScope scope) {
		switch( scope ) {
		case SelectedImages:
		case CurrentDisplay:
		case CurrentScreen:
			VisData vis = VisData.getLastModified();
			if( vis == null ) return Collections.emptyList();
			return Collections.singletonList(vis.getParent().getVisDisplay());

		case KeyImages:
			List<VisDisplay2> result = new ArrayList<VisDisplay2>();
			List<VisDisplay2> allDisplays = JVision2.getMainFrame().getAllDisplays();
			for (VisDisplay2 display : allDisplays) {
				// A display qualifies as soon as one frame of its display set is marked as a key
				// image.
				if( display.hasData() && KeyImageManager.getFirstMarked( new TwoDArrayIterator(display.getData().getDisplaySet().getFrames())) != null ) {
					result.add(display);
				}
			}
			return result;
			
		case AllDisplayed:
			return JVision2.getMainFrame().getDisplays();

		case CurrentStudy:
			vis = VisData.getLastModified();
			if( vis == null ) return Collections.emptyList();
			String studyUID = vis.getImageInformation().getStudyInstanceUID();
			// Non-matching and empty displays, and those whose first image has no image
			// information, are removed in place. Each display's first image decides which study it
			// belongs to.
			List<VisDisplay2> displays = JVision2.getMainFrame().getAllDisplays();
			for (Iterator<VisDisplay2> it = displays.iterator(); it.hasNext();) {
				VisDisplay2 next = it.next();
				if( !next.hasData() || next.getData().getFirstVis().getImageInformation() == null
						|| !next.getData().getFirstVis().getImageInformation().getStudyInstanceUID().equals(studyUID) ) {
					it.remove();
				}
			}
			return displays;
		default:
			// no support for other scopes
		}

		return Collections.emptyList();
	}

	/**
	 * Returns the display under the mouse pointer, or null if there is none.
	 */
	public static List<VisDisplay2> getVisDisplaysBasedOnMousePosition() {
	    // The pointer location is in screen coordinates, so each display's bounds are moved to its
	    // on-screen location before the contains() test.
	    Point location = MouseInfo.getPointerInfo().getLocation();
	    for( VisDisplay2 display: JVision2.getMainFrame().getDisplays() ) {
	        Rectangle rect = display.getBounds();
	        rect.setLocation(display.getLocationOnScreen());
	        if( rect.contains(location) )
	            return Collections.singletonList(display);
	    }
        // This returns null rather than an empty list when no display is under the pointer, so
        // callers must check for null.
        return null;
	}




	/**
	 * A scope-bound action gets the base ID plus the scope name, e.g. "X" with CurrentImage gives
	 * "X@CurrentImage". Provider-bound actions (scope null) share the plain ID.
	 */
	protected String getID( PDataScope scope )
	{
		if( scope == null ) return getID();
		StringBuilder sb = new StringBuilder( getID() );
		sb.append( '@' ).append( scope.name() );
		return sb.toString();
	}

	/**
	 * Inner {@link PAction} whose selection state is only available when it is
	 * bound to a {@link PDataProvider}. Without a provider it is neither
	 * selectable nor selected.
	 */
	protected abstract class SelectableInnerPAction extends AbstractInnerPAction
	{
		public SelectableInnerPAction(IconDefinition icon, PDataScope scope, PDataProvider provider) {
			super(icon, scope, provider);
        }

		public SelectableInnerPAction(String iconName, PDataScope scope, PDataProvider provider) {
			super(iconName, scope, provider);
        }

		public SelectableInnerPAction(PDataScope scope, PDataProvider provider) {
			super(scope, provider);
        }

		@Override
		public final boolean isSelectable()
        {
			// Only provider-bound actions show a selection state. Scope-bound ones are never
			// selectable or selected.
			return provider != null;
        }

		/**
		 * @return whether the {@link VisDisplay2 display}, the
		 *         {@link VisScreen2 screen} or the {@link VisData image}
		 *         contained the corresponding property that could e.g. be
		 *         switched off or on.
		 */
		protected abstract boolean isSelectedImpl();

		@Override
		public final boolean isSelected()
		{
            if( provider != null ) {
                return isSelectedImpl();
            } else {
                return false;
            }
		}

	}

	/**
	 * Auxiliary {@link SelectableInnerPAction} in order to handle {@link IDisplayPlugin} related
	 * actions for the current display.
	 * 
	 * @param <T>
	 *            the specific plug-in (derived from {@link IDisplayPlugin}) of
	 *            which this action is designed. This {@link Class} is only used
	 *            for the necessary type safety when retrieving the actual
	 *            (current) instance for the relevant display.
	 */
	protected abstract class AbstractSelectablePluginPAction<T extends IDisplayPlugin> extends SelectableInnerPAction
	{
		private final Class<T> pluginClass;

		protected AbstractSelectablePluginPAction(PDataScope scope, PDataProvider provider, Class<T> pluginClass) {
			super(scope, provider);
			this.pluginClass = pluginClass;
        }

		protected AbstractSelectablePluginPAction(String iconName, PDataScope scope, PDataProvider provider, Class<T> pluginClass) {
			super(iconName, scope, provider);
			this.pluginClass = pluginClass;
        }

		protected AbstractSelectablePluginPAction(IconDefinition iconDefinition, PDataScope scope, PDataProvider provider, Class<T> pluginClass) {
			super(iconDefinition, scope, provider);
			this.pluginClass = pluginClass;
        }

        /**
         * A plugin is only found when the scope or provider yields exactly one display that has
         * data. Otherwise this returns null.
         */
        private T getCurrentPlugin()
        {
			VisDisplay2 vd = getVisDisplay();
			if( vd != null && vd.hasData() )
				return getCurrentPlugin( vd.getData() );
			return null;
        }

		private T getCurrentPlugin(VisDisplayData data)
		{
			IDisplayPlugin plugin = data.getDisplayPlugin();
			// ensure typesafe access by explicitly dynamically casting:
			if( pluginClass.isInstance( plugin ) ) {
				return pluginClass.cast( plugin );
			}
			return null;
		}

		/**
		 * @return the localized error message detailing an internal error
		 *         comprising the presence of a wrong or unsupported plug-in
		 *         implementation.
		 */
		protected abstract String getUnsupportedPluginErrorMessage();

		@Override
		public boolean perform( Component uiComponent )
		{
            T plugin = getCurrentPlugin();
            // With no matching plugin, perform(T) is not called. The user gets an info message and
            // false is returned.
            if( plugin == null ) {
            	forcedSelectionChanged();
                Message.info( TextUtils
                		.concatenateAndWrap(
								Messages.getString( "AbstractSelectablePluginPAction.NoPluginActive.Intro" ), //$NON-NLS-1$
								getUnsupportedPluginErrorMessage() ) );

                return false;
            }

            // Listeners are notified before the plugin runs, so they are informed even when the
            // plugin then reports an incompatibility.
            notifyActionPerformed();
            IPluginDataIncompatibility errorMessage = perform(plugin);
            // A null result from perform(T) means success. Anything else is shown to the user and
            // false is returned.
            if( errorMessage == null ) {
            	fireSelectionChanged();
            	return true;
            } else {
            	forcedSelectionChanged();
            	if( LOGGER.isDebugEnabled() )
            		LOGGER.debug( "Performing action {} failed: {}", super.getID(), errorMessage.getMessage() );
            	Message.info( errorMessage.getLocalizedMessageWithIntro( Messages.getString("AbstractSelectablePluginPAction.ExecutionFailure.Intro") ) ); //$NON-NLS-1$
            	return false;
            }
		}

		protected abstract IPluginDataIncompatibility perform(T plugin);

		@Override
		public boolean isEnabled( VisData current )
		{
			// state depends on the plug-in of the given image's display
			return isEnabled( getCurrentPlugin( current.getParent() ) );
		}

		private boolean isEnabled(T plugin)
		{
			return (plugin != null && isEnabledImpl(plugin));
		}

		@Override
		protected boolean isEnabledImpl()
		{
			// Scope-bound actions (no provider) are always enabled here. The plugin check applies
			// only to provider-bound actions.
			return provider == null || isEnabled( getCurrentPlugin() );
		}

		/**
		 * Same as {@link #isEnabledImpl}, but with an already retrieved plug-in
		 * instance. Is not called if the given plug-in is <code>null</code>.
		 * 
		 * @param plugin
		 *            an {@link IDisplayPlugin} != null
		 * @return {@code true} if this action should be enabled.
		 */
		protected abstract boolean isEnabledImpl(T plugin);

		@Override
		public boolean isSelectedImpl()
		{
            T plugin = getCurrentPlugin();
            return (plugin != null && isSelected(plugin));
		}

		protected abstract boolean isSelected( T plugin );

	}


	/**
	 * {@link CompoundAbstractPAction} implementation that takes a
	 * {@link PDataProvider} or a scope.
	 */
	protected abstract class CompoundInnerPAction extends CompoundAbstractPAction
	{
		protected PDataScope scope;
		protected PDataProvider provider;

		public CompoundInnerPAction(PDataScope scope, PDataProvider provider) {
			// Assertions only run with -ea. Without it, both arguments may be null and the failure
			// shows up later.
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		@Override
		public String getID()
		{
			return AbstractPDataAction.this.getID(scope);
		}

	}

	protected abstract class AbstractInnerPAction extends AbstractPAction
	{
		/**
		 * Can be null if {@link #provider} != null.
		 */
		protected PDataScope scope;
		/**
		 * Can be null if {@link #scope} != null.
		 */
		protected PDataProvider provider;

		public AbstractInnerPAction(String iconName, PDataScope scope, PDataProvider provider) {
			super(iconName);
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		public AbstractInnerPAction(IconDefinition icon, PDataScope scope, PDataProvider provider) {
			super(icon);
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		public AbstractInnerPAction(PDataScope scope, PDataProvider provider) {
			assert scope != null || provider != null;
			this.scope = scope;
			this.provider = provider;
		}

		@Override
		public String getID()
		{
			return AbstractPDataAction.this.getID(scope);
		}

		protected final VisDisplay2 getVisDisplay()
		{
			List<VisDisplay2> displays;
			if( scope != null )
				displays = AbstractPDataAction.getVisDisplays( scope );
			else
				displays = provider.getVisDisplays();

			// Exactly one display is required. Zero or several displays (e.g. AllDisplayed with
			// many displays open) give null.
			if( displays != null && displays.size() == 1 )
				return displays.get( 0 );
			return null;
		}

		public final VisScreen2 getScreen()
		{
			// Shortcut via dataProvider
			if( provider != null )
				return provider.getVisScreen();

			// On the scope path the screen comes from the single display, so this is null unless
			// exactly one display matches.
			VisDisplay2 dsp = getVisDisplay();
			if( dsp != null )
				return dsp.getScreen();

			return null;
		}

	}


}
