package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * J2ME sound manager. Utilizes JSR-135 Mobile Media API
 */
public final class PlayerSoundManager extends SoundManager
{
   /**
    * Construct a new player sound manager.
    *
    * Checks whether the platform supports the audio/x-wav content type.
    */
   PlayerSoundManager()
   {
      // Check for wav support
      String[] list = Manager.getSupportedContentTypes( null );
      // Sets supported only if the exact type string "audio/x-wav" is listed.
      for( int i = 0; i < list.length; ++i )
      {
         if( list[i].equals("audio/x-wav") )
         {
            supported = true;
            break;
         }
      }
   }

   /**
    * Set the playback volume (0 - 100)
    */
   public final void setVolume( int v )
   {
      super.setVolume( v );
      if( currentSound == -1 ) return;
      Player p;
      // A missing player leaves the stored volume changed but nothing applied.
      if( (p = (Player)getPlayer( currentSound )) == null ) return;
      ((VolumeControl)p.getControl("VolumeControl")).setLevel( volume );
   }

   /**
    * Create a player for the given sound buffer.
    */
   final protected Object createPlayer( byte[] buffer )
   {
      String mime = null;
      // The content type is chosen from the first byte; an empty buffer throws here.
      switch( buffer[0] )
      {
         case 'M':
            mime = "audio/midi";
            break;
         case 'R':
            mime = (supported) ? "audio/x-wav" : "audio/wav";
            break;
	 case '#':
		mime = "audio/amr";
		break;
      }

      // Data with an unknown first byte gets no player and so is never stored as playable.
      if( mime == null ) return null;

      Player p = null;
      try
      {
         ByteArrayInputStream is;
         p = Manager.createPlayer( is = new ByteArrayInputStream( buffer ), mime );
         is.close();
      }
      catch( Exception e ) {}
      return p;
   }

   /**
    * Load a sound. Realize a player so that loaded resources are allocated
    * in memory
    */
   final public void load( int id )
   {
      // Realizing a player that is already loaded runs again; a null player's exception is
      // swallowed.
      super.load( id );
      try
      {
         ((Player)getPlayer(id)).realize();
      }
      catch( Exception e ) {}
   }

   /**
    * Start sound playback.
    */
   final protected void startPlayback( int id )
   {
      Player p;
      if( (p = (Player)getPlayer(id)) == null ) return;

      try
      {
         p.setLoopCount( loopCount );
         // Playback always restarts from the beginning.
         p.setMediaTime( 0 );
      }
      catch( Exception e ) {}
      try
      {
         p.start();
	 // The id becomes current once start does not throw, whether or not the player has a
	 // volume control.
	 currentSound = id;
         ((VolumeControl)p.getControl( "VolumeControl" )).setLevel( getVolume() );
      }
      catch( Exception e ) {}
   }

   /**
    * Stop sound playback
    */
   final protected void stopPlayback( int id )
   {
      // Does nothing when no sound is current, whatever id is passed.
      if(currentSound == -1)
	return;
 	
	Player player;
      if( (player = (Player)getPlayer( id )) == null ) return;
      try
      {
         if( player.getState() == Player.STARTED )
            player.stop();
         // Checked after stopping, so a started player is also deallocated.
         if( player.getState() == Player.PREFETCHED )
            player.deallocate();

      }
      catch( Exception e ) {return;}
      // Not cleared if stop or deallocate threw.
      currentSound = -1;
   }

   /**
    * Check if a sound is currently playing
    */
   final protected boolean isPlaying()
   {
      if( currentSound == -1 )
         return false;

      // Throws if the current sound is no longer loaded, since getPlayer returns null.
      if(((Player)getPlayer( currentSound )).getState() == Player.STARTED)
	return true;
	
	return false;
   }
}
