import javax.microedition.lcdui.Image;

/**
 * A numbered set of frames, stored one PNG a frame as "/res/" + prefix + n + ".png".
 * At most cacheSize decoded frames are kept; the oldest is dropped first.
 */
public final class ImageBank {
	public Image image;

	private final String prefix;
	private final int count;
	private final int[] cachedIndex;
	private final Image[] cached;
	private int nextSlot;

	public ImageBank(char prefix, int count, int cacheSize) {
		this.prefix = "/res/" + prefix;
		this.count = count;
		cachedIndex = new int[cacheSize];
		cached = new Image[cacheSize];
		for (int i = 0; i < cacheSize; i++) {
			// -1 marks an empty slot, which no frame number from 0 up can match.
			cachedIndex[i] = -1;
		}
	}

	/** Decodes the first frames up to the cache size; throws when none of them loads. */
	public final void load() throws java.io.IOException {
		for (int i = 0; i < cached.length && i < count; i++) {
			getImage(i);
		}
		// A failed decode takes no slot, so on a fresh bank slot 0 holds the first frame that
		// loaded and is null only if every try failed.
		if (cached.length > 0 && cached[0] == null) {
			throw new java.io.IOException(prefix);
		}
	}

	public final Image getImage(int n) {
		for (int i = 0; i < cached.length; i++) {
			if (cachedIndex[i] == n) {
				return image = cached[i];
			}
		}
		try {
			image = Image.createImage(prefix + n + ".png");
		} catch (java.io.IOException e) {
			e.printStackTrace();
			// The failure is not cached, so the next call for this frame decodes again.
			return image = null;
		}
		cachedIndex[nextSlot] = n;
		cached[nextSlot] = image;
		// Slots are reused in turn: with cacheSize 3, the fourth new frame replaces the first.
		nextSlot = (nextSlot + 1) % cached.length;
		return image;
	}

	public static void collect() {
		System.gc();
	}
}
