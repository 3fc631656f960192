package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads an image and handles issues of image types.
 * Images are taken from cached HTTP entries; currently both PNG and JPEG 
 * images are supported.
 *
 */
public final class ImageLoader {
	
	/** Used when free memory is low or decoding runs out of memory. */
	private Image fallbackImage = null;
	/** If true, large images are downscaled when the built-in JPEG decoder is used. */
	private boolean scaleImages = false;
	/** Receives requests for images that could not be loaded. */
	private MainController controller = null;
	/**
	 * Minimal caching only used in debug mode; it holds only the previous
	 * image loaded with alignment code 2.
	 */
	private Image lastCachedImage = null;
	/**
	 * Cached along with #lastCachedImage, only used in debug mode.
	 */
	private String lastCachedUrl = null;

	///////////////////////////////////////////////////////////////////////
	
	/** Override the default constructor to force use of the parameterized one. */
	private ImageLoader() {
		
	}
	
	/** Creates a new object and sets required fields. */
	private ImageLoader(MainController controller, boolean scaleImages, Image fallbackImage) {
		this.controller = controller;
		this.scaleImages = scaleImages;
		this.fallbackImage = fallbackImage;
	}
	
	/** Creates a new object and sets required fields. */
	public static ImageLoader create(MainController controller, boolean scaleImages, Image fallbackImage) {
		return new ImageLoader(controller, scaleImages, fallbackImage);
	}
	
	/**
	 * The "factory" for all image objects.
	 * <p>
	 * Looks up the cache entry for the src string. If the entry already holds an 
	 * Image it is returned; otherwise the cached data is decoded and the Image is 
	 * remembered in the entry. If no image can be obtained, a request for it is 
	 * queued on #controller.
	 * 
	 * @param src The image URL used to look up the cache entry.
	 * @param alignment Alignment of the image; decides how the image is decoded.
	 * 
	 * @return The image, or null if none is available yet.
	 */
	public final Image loadImage(final String src, final Object alignment) {
		// preferFresh is false only for alignment code 1. Any other code, a non-Alignment or null
		// prefers the fresh entry.
		final boolean preferFresh = !((alignment instanceof Alignment) &&
				((Alignment)alignment).getCode() == 1);
		final HttpCacheEntry cacheEntry = HttpCacheEntry.findBest(src, preferFresh);
		if (null == cacheEntry)  {
			// Posts a request only if src is not already listed in errorMessages.
			if (!controller.errorMessages.contains(src)) {
				controller.messageQueue.send(
						new TaggedValue(MainController.MISSING_IMAGE_CODE, src));
			}
		} else {
			final Object parsedObject = cacheEntry.parsed;
			// Decodes only when the entry has no parsed object. An Image already stored there is
			// returned directly.
			if (null == parsedObject) {
				final DataInputStream imageStream = cacheEntry.openStream();
				if (null != imageStream) {
					final String mimeType = cacheEntry.getHeader("Content-type");
					// Compared case-insensitively. Other types fall through to posting a request.
					if ("image/jpeg".equalsIgnoreCase(mimeType)) {
						Image image = null;
						try {
							if (Config.supportsJpegSnapshot) {								 								 
								if (Config.isLowMemHiResDevice) {
									final long freeMem = Runtime.getRuntime().freeMemory();
									// Native decoding needs over 100000 bytes free; with less,
									// fallbackImage is used without decoding.
									if (freeMem > 100000) {
										// A non-Alignment or null alignment throws here. The
										// RuntimeException catch below leaves image null, so a
										// request is posted.
										final Alignment align = ((Alignment)alignment);
										// In debug mode the previous code-2 image is reused once
										// for the same URL. The flag is then switched off
										// globally.
										if (UserAgentChecks.debugEnabled && 2 == align.getCode() &&
												null != src && src.equals(lastCachedUrl)) {
											image = lastCachedImage;
											UserAgentChecks.debugEnabled = false;
										} else {
											image = Image.createImage(imageStream);
											if (2 == align.getCode()) {
												lastCachedImage = image;
												lastCachedUrl = src;
											}
										}
									} else {
										image = fallbackImage;
									}
								} else {
									final Alignment align = ((Alignment)alignment);
									if (UserAgentChecks.debugEnabled && 2 == align.getCode() &&
											null != src && src.equals(lastCachedUrl)) {
										image = lastCachedImage;
										UserAgentChecks.debugEnabled = false;
									} else {
										image = Image.createImage(imageStream);
										if (2 == align.getCode()) {
											lastCachedImage = image;
											lastCachedUrl = src;
										}
									}
								}
							} else {
								// Code 0 turns off both full image and RGB decoding. Code 1 turns
								// off RGB only.
								final JpegDecoder jpegDecoder = new JpegDecoder();
								jpegDecoder.decodeImage(imageStream);
								boolean fullImage = true;
								boolean decodeRGB = true;
								if (alignment instanceof Alignment) {
									if (0 == ((Alignment)alignment).getCode()) {
										fullImage = false;
										decodeRGB = false;
									} else if (1 == ((Alignment)alignment).getCode()) {
										decodeRGB = false;
									}
								}
								if (scaleImages) {
									if (!decodeRGB) {
										image = jpegDecoder.toImage();
									} else {
										int[] pixels = null;
										int i = 0;
										int len = 0;
										int x = 0;
										int y = 0;
										int pixel = 0;
										pixels = new int[jpegDecoder.state.frameHeader.width *
											jpegDecoder.state.frameHeader.height];
										len = jpegDecoder.state.frameHeader.width *
											jpegDecoder.state.frameHeader.height;
										// Images above 28000 pixels keep every second column and row.
										for (y = 0; y < jpegDecoder.state.frameHeader.height; y++) {
											for (x = 0; x < jpegDecoder.state.frameHeader.width; x++) {
												pixel = (((jpegDecoder.state.planes.y[y * jpegDecoder.state.width + x] & 255) << 16) +
														((jpegDecoder.state.planes.cb[y * jpegDecoder.state.width + x] & 255) << 8) +
														((jpegDecoder.state.planes.cr[y * jpegDecoder.state.width + x] & 255)));
												// Above 28000 pixels, odd columns are kept and every
												// second row is skipped. E.g. 200x160 (32000) yields
												// 100 values per row over 80 rows, and the image is
												// made 100x80.
												if (len > 28000) {
													if ((x % 2) != 0) {
														pixels[i++] = pixel;
													}
												} else {
													pixels[i++] = pixel;
												}
											}
											if (len > 28000) {
												y++;
											}
										}
										if (len > 28000) {
											if (fullImage) {
												image = Image.createRGBImage(pixels, 
														(jpegDecoder.state.frameHeader.width / 2),
														(jpegDecoder.state.frameHeader.height / 2), false);
											} else {
												image = Image.createRGBImage(pixels, 
														(jpegDecoder.state.frameHeader.width / 2),
														(jpegDecoder.state.frameHeader.height / 2), false);
											}
										} else {
											image = Image.createRGBImage(pixels, 
													jpegDecoder.state.frameHeader.width,
													jpegDecoder.state.frameHeader.height, false);
										}
									}
								} else {
									image = jpegDecoder.toImage();
								}
							}
						} catch (IOException ie) {
							// Leave the cache entry untouched.
						} catch (OutOfMemoryError ignored) {
							// Only an out-of-memory error stores the fallback in the entry. IO and
							// runtime errors leave image null, so nothing is cached.
							image = fallbackImage;
						} catch (RuntimeException re) {
							// Leave the cache entry untouched.
						}
						if (null != image) {
							cacheEntry.parsed = image;
							return image;
						}
					} else if ("image/png".equalsIgnoreCase(mimeType)) {
						try {
							final Image image = Image.createImage(imageStream);
							if (null != image) {
								cacheEntry.parsed = image;
								return image;
							}
						} catch (IOException ie) {
							// Leave the cache entry untouched.
						} catch (IllegalArgumentException iae) {
							// Leave the cache entry untouched.
						}
					}
				}
			} else if (parsedObject instanceof Image) {
				return (Image)parsedObject;
			}
			// No usable image in the entry, so request it.
			controller.messageQueue.send(
					new TaggedValue(MainController.MISSING_IMAGE_CODE, src));
		}
		// Null when there is no entry or no image could be obtained. The posted request lets a
		// later call succeed.
		return null;
  }	
}
