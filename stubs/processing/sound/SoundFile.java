// Stand-in for SoundFile of the Processing Sound library, which no registry serves: only the
// members simon calls. The mp3 is decoded to PCM through javax.sound.sampled (mp3spi decodes it);
// play() sends it to the default audio line where the machine has one, and plays it silently
// where it has none: the sound device is what is stood in for.
package processing.sound;

import java.io.BufferedInputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import processing.core.PApplet;

public class SoundFile {
	AudioFormat format;
	byte[] pcm;
	long duree;
	long fin;

	public SoundFile(PApplet parent, String path) {
		try (AudioInputStream mp3 = AudioSystem.getAudioInputStream(new BufferedInputStream(parent.createInput(path)))) {
			AudioFormat base = mp3.getFormat();
			format = new AudioFormat(base.getSampleRate(), 16, base.getChannels(), true, false);
			pcm = AudioSystem.getAudioInputStream(format, mp3).readAllBytes();
		} catch (Exception e) {
			throw new RuntimeException("SoundFile: " + path, e);
		}
		duree = (long) (pcm.length / format.getFrameSize() * 1000L / format.getSampleRate());
	}

	public void play() {
		fin = System.currentTimeMillis() + duree;
		try {
			Clip clip = AudioSystem.getClip();
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.open(format, pcm, 0, pcm.length);
			clip.start();
		} catch (Exception e) {
			// no audio line here: the sound plays silently
		}
	}

	public boolean isPlaying() {
		return System.currentTimeMillis() < fin;
	}
}
