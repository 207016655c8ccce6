package unnamed;

import java.util.Vector;

/**
 * Sound manager. Handles playback of one-off sound clips. Sounds should be
 * loaded in advance. A maximum of 7 sounds may be loaded at any one time.
 * Attempting to load a sound that has been loaded has no effect.
 */
public class SoundManager
{
   private static int maxVolume = 100;

   /**
    * Singleton sound manager instance
    */
   private static final SoundManager instance;

   /**
    * Volume is kept scaled to maxVolume; with maxVolume at 100, setVolume(60) stores 60.
    */
   protected int        volume   = maxVolume;
   protected boolean    supported   = false;
   protected int        currentSound = -1;
   protected int        loopCount   = 1;
   private boolean      enabled =true;
   private Vector       sounds   = new Vector();
   private SoundSource  loader = null;
   static {
     // The singleton is always the JSR-135 player manager.
     instance = new PlayerSoundManager();
   }

   /**
    * Get the singleton instance of the sound manager
    */
   final public static SoundManager getInstance()
   {
      return instance;
   }

   /**
    * Set the playback volume (0 - 100)
    */
   public void setVolume( int v )
   {
      // Integer division truncates; with maxVolume at 100 the value is stored unchanged.
      volume = (v*maxVolume)/100;
   }

   /**
    * Get the current playback volume. (0 - 100)
    */
   final public int getVolume()
   {
      return (volume*100)/maxVolume;
   }

   /**
    * Load a sound
    * Loading a sound that is already loaded or currently playing has no
    * effect. When 7 sounds are loaded the oldest one is dropped.
    */
   public void load(int id)
   {
      // If sound is already loaded don't load again
      if (indexOf(id) != -1 ) return;

      // If sound is currently playing, do not load again
      if( currentSound == id ) return;

	  // Needs setLoader first, otherwise this dereferences a null loader.
	  byte[] data =
		  loader.getSoundData(id);
      Object[] entry = new Object[]{ new Integer(id), createPlayer( data ) };
      // Keeps at most 7 entries by evicting index 0, the earliest loaded.
      if( sounds.size() == 7 )
         sounds.removeElementAt( 0 );
      // Each entry is a pair of an Integer id and a player object.
      sounds.addElement( entry );
   }

   /**
    * Unload a currently loaded sound
    */
   final public void unload(int id)
   {
      stopPlayback(id);
      int i;
      if( (i = indexOf(id)) != -1 ) sounds.removeElementAt( i );
   }

   /**
    * Play a sound
    * The currently playing sound is stopped first.
    * @param id sound to play
    */
   final public void play(int id)
   {
	   // Stops whatever is current, loads if needed, then starts; the isPlaying result is ignored.
	   // if disabled
	   if (!enabled)
		return;
	   isPlaying();
      stopPlayback(currentSound);
      load(id);
      startPlayback(id);
   }

   /**
    * Stop currently playing sound
    */
   final public void stop()
   {
      // -1 means no sound is current.
      if( currentSound == -1 ) return;
      stopPlayback( currentSound );
   }

   /**
    * Enable or disable capacity to play sounds altogether.
    * By default sounds are enabled
    */
   public final void setEnabled(boolean enabled)
   {
	this.enabled = enabled;
	if(!enabled)
	{
		// Disabling stops the current sound, and play() returns early while disabled.
		this.stop();
		return;
	}
   }

   /**
    * Check if sound playing capacity is enabled
    */
   public final boolean isEnabled()
   {
	return this.enabled;
   }

	public final void setLoader(SoundSource loader)
   {
	this.loader = loader;
   }

   /**
    * Hook methods designed for specific managers
    */
   protected SoundManager() {}
   /**
    * Base hooks do nothing; subclasses supply the real playback.
    */
   protected Object  createPlayer( byte[] data ) { return null; }
   protected void    startPlayback( int id )  {}
   protected void    stopPlayback( int id )   {}
   protected boolean isPlaying()
   {
	return false;
   }

   /**
    * Retrieve the index of a sound resource
    */
   private int indexOf( int id )
   {
      int count = sounds.size();
      for( int i = 0; i < count; ++i )
         if( ((Integer)((Object[])sounds.elementAt( i ))[0]).intValue() == id )
            return i;
      return -1;
   }

   /**
    * Retrieve player resource for loaded sound
    */
   final protected Object getPlayer( int id )
   {
      int i;
      // Unknown ids give null, and callers must check for it.
      if( (i = indexOf(id)) == -1 )
      {
         // Warning message is built but not output
         new StringBuffer().append("SDKSound Attempt to manipulate a sound which is not loaded" +
                    " - ID: ").append(id).append(". The request will be ignored." +
							       " Please load the sound before" +
							       " attempting to start/stop it.").toString();
         return null;
      }

      return ((Object[])sounds.elementAt( i ))[1];
   }
}
