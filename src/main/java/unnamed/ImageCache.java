/*
 * Holds parallel arrays of names, labels, URLs and images plus a count, set and read through
 * static accessors. clear() drops every image, blanks the matching URLs and the status, so the
 * memory can be reclaimed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageCache
{
   ResourceInfo owner;
   int index = -1;
   private String[] labels;
   private int count;
   String title;
   String subtitle;
   String status;
   private String[] names;
   Image[] images = null;
   private String[] urls;

   /**
    * The store argument is not used, so owner stays null until assigned from outside.
    */
   ImageCache(GameStoreScreen store)
   {
   }

   public final void clear()
   {
      status = "";
      // With no images loaded only status is reset, leaving urls untouched.
      if (images == null)
      {
         return;
      }

      // urls must be non-null and at least as long as images, or this loop throws.
      for (int i = 0; i < images.length; i++)
      {
         images[i] = null;
         urls[i] = "";
      }

      images = null;
      // Asks for a collection once the images are no longer referenced.
      System.gc();
   }

   static String[] getNames(ImageCache cache)
   {
      return cache.names;
   }

   static int getCount(ImageCache cache)
   {
      return cache.count;
   }

   static String[] getLabels(ImageCache cache)
   {
      return cache.labels;
   }

   static void setNames(ImageCache cache, String[] names)
   {
      cache.names = names;
   }

   static void setLabels(ImageCache cache, String[] labels)
   {
      cache.labels = labels;
   }

   static void setCount(ImageCache cache, int count)
   {
      cache.count = count;
   }

   static String[] getUrls(ImageCache cache)
   {
      return cache.urls;
   }

   static void setUrls(ImageCache cache, String[] urls)
   {
      cache.urls = urls;
   }
}
