package unnamed;

/**
 * Supplies the sound manager with the bytes of a sound.
 */
public interface SoundSource
{
	/**
	 * The data of sound soundId (a MIDI, WAV or AMR file), or null if there is none
	 */
	byte[] getSoundData(int soundId);
}
