/*
 * Draws frames cut from one image by clipping the Graphics to a frame-sized rectangle and drawing
 * the whole image shifted so the wanted tile falls inside that rectangle. createTiles divides a
 * rectangular region of an image into equal tiles and records each tile's top-left offset. load
 * makes a single frame covering a whole image file. An optional indices array maps frame positions
 * to tile numbers, letting nextFrame and previousFrame step through an animation sequence that
 * wraps at both ends, while paintCurrent draws the frame at currentIndex.
 */
package game.core;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public int getFrameCount()
    {
        return frameCount;
    }

    public int getTileCount()
    {
        return xOffsets.length;
    }

    /**
     * Wraps to 0 after the last frame, so with frameCount 3 the index runs 0,1,2,0.
     */
    public void nextFrame()
    {
        currentIndex++;
        if(currentIndex >= frameCount)
        {
            currentIndex = 0;
        }
    }

    public void previousFrame()
    {
        currentIndex--;
        if(currentIndex < 0)
        {
            currentIndex = frameCount - 1;
        }
    }

    /**
     * There is no range check here, but paint later indexes indices or the offset arrays with this
     * value, so it must be below frameCount.
     */
    public void setCurrentIndex(int i)
    {
        currentIndex = i;
    }

    /**
     * frameCount becomes the sequence length, so stepping cycles through the sequence rather than
     * through all tiles. Each entry must be a tile number below getTileCount.
     */
    public void setIndices(int frameIndices[])
    {
        frameCount = frameIndices.length;
        indices = frameIndices;
    }

    public void paint(Graphics g, int x, int y, int anchor)
    {
       // The clip is one frame in size and sits where the anchor places the image, so only that
       // area shows.
       if (anchor == (Graphics.TOP|Graphics.HCENTER))
        {
           g.setClip(x - (frameWidth/2), y, frameWidth, frameHeight);
        }
       else if (anchor == (Graphics.VCENTER |Graphics.HCENTER))
        {
           g.setClip(x - (frameWidth/2), y-(frameHeight/2), frameWidth, frameHeight);
        }
       else if (anchor == (Graphics.TOP|Graphics.RIGHT))
        {
           g.setClip(x - (frameWidth), y, frameWidth, frameHeight);
        }
        else
        {
           // Any anchor other than the three above is clipped as if top-left, while drawImage
           // still receives the given anchor.
           g.setClip(x, y, frameWidth, frameHeight);
        }
        // The clip set above stays on the Graphics after return, as it does in the indexed paint
        // below.
        g.drawImage(image, x, y, anchor);
    }

    public void paintCurrent(Graphics g, int x, int y, int anchor)
    {
        paint(g, currentIndex, x, y, anchor);
    }

    public void paint(Graphics g, int index, int x, int y, int anchor)
    {
        // HCENTER and RIGHT move the left edge left by half or all of the frame width, and VCENTER
        // and BOTTOM move the top edge up in the same way. With frameWidth 16 and HCENTER at x
        // 100, the left edge is 92.
        int newX = (anchor & Graphics.HCENTER) != 0 ? (x - (frameWidth/2)) : ((anchor & Graphics.RIGHT) != 0 ? (x - (frameWidth)) : x);
        int newY = (anchor & Graphics.VCENTER) != 0 ? (y - (frameHeight/2)) : ((anchor & Graphics.BOTTOM) != 0 ? (y - (frameHeight)) : y);
        
        // Without a sequence, the index is used directly as the tile number.
        int tile = indices == null ? index : indices[index];
        g.setClip(newX, newY, frameWidth, frameHeight);
        if(image != null)
        {
            // Shifts the whole image so the tile lands inside the clip: a tile at xOffset 32 draws
            // the image at 60, putting image columns 32..47 at 92..107.
            g.drawImage(image, newX - xOffsets[tile], newY - yOffsets[tile], ANCHOR_FLAGS);
        }
    }

    public void release()
    {
        // After release, paint draws nothing because image is null.
        image = null;
        indices = null;
    }

    public static SpriteSheet createTiles(Image image, int x, int y, int pixelWidth, int pixelHeight, int tileWidth, int tileHeight)
    {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The region must lie inside the image and divide exactly into tiles, otherwise an
        // IllegalArgumentException is thrown.
        if (!(x >= 0 && y >= 0 && pixelWidth > 0 && pixelHeight > 0 && x + pixelWidth <= imageWidth && y + pixelHeight <= imageHeight&& tileWidth > 0 && tileHeight > 0 && pixelWidth % tileWidth == 0 && pixelHeight % tileHeight == 0))
        	throw new IllegalArgumentException();
        SpriteSheet sprite = new SpriteSheet();
        sprite.image = image;
        sprite.frameWidth = tileWidth;
        sprite.frameHeight = tileHeight;
        int columns = pixelWidth / tileWidth;
        int rows = pixelHeight / tileHeight;
        int tileCount = columns * rows;
        sprite.xOffsets = new int[tileCount];
        sprite.yOffsets = new int[tileCount];
        
        int row = rows;
        while(--row >= 0)
        {
            for(int col = columns; --col >= 0; )
            {
                // Tiles are numbered row by row from the region's top-left. For a region at 0,0
                // that is 64 wide with 16-pixel tiles there are 4 columns, so tile 5 is row 1,
                // column 1, at offsets 16,16. Filling from the last tile backwards still sets
                // every entry.
                int cur_tile = row * columns + col;
                sprite.xOffsets[cur_tile] = x + tileWidth * col;
                sprite.yOffsets[cur_tile] = y + tileHeight * row;
            }
        }
        sprite.frameCount = tileCount;
        return sprite;
    }

    public static SpriteSheet load(String s)
    {
        SpriteSheet sprite = new SpriteSheet();
        try
        {
            sprite.image = Image.createImage(s);
        }
        catch(IOException ioexception)
        {
            // A failed load is only printed, leaving image null.
            ioexception.printStackTrace();
        }
        // A loaded sprite has one frame covering the whole image; without the image that frame
        // is empty and paints nothing.
        if(sprite.image != null)
        {
            sprite.frameWidth = sprite.image.getWidth();
            sprite.frameHeight = sprite.image.getHeight();
        }
        sprite.frameCount = 1;
        // The single offset pair stays 0,0, so the frame starts at the image's top-left corner.
        sprite.xOffsets = new int[1];
        sprite.yOffsets = new int[1];
        return sprite;
    }
    
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int currentIndex;
    public int frameCount;
    /**
     * Holds the top-left x of each tile inside the image, indexed by tile number; yOffsets holds
     * the matching y.
     */
    protected int xOffsets[];
    protected int yOffsets[];
    public int indices[];
    /**
     * paint anchors the shifted image by its top-left corner so the offset arithmetic holds
     * whatever anchor the caller passed.
     */
    private static final int ANCHOR_FLAGS = Graphics.TOP|Graphics.LEFT;
}
