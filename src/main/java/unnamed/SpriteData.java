/*
 * Reads a binary sprite description through Application.openDecodedResource into untyped arrays of
 * parts, frames and animations. The first byte picks the layout: 1 has 16-bit values throughout, 2
 * and 3 add one interval per animation, and 4 opens with a width tag for each array. Each array
 * field is an Object paired with a tag byte (1 byte[], 2 short[], 3 int[], and for framesInfo also
 * 4), which a reader must check before casting. Parts are four parallel value arrays. Each frame
 * has one X value, one Y value and a list of part records. Animations are value lists.
 */
package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteData
{
	/**
	 * These are parallel arrays indexed by part, each holding the element type its own Type byte
	 * names.
	 */
	public Object partsX;
	public byte partsXType;
	public Object partsY;
	public byte partsYType;
	public Object partsW;
	public byte partsWType;
	public Object partsH;
	public byte partsHType;
	/**
	 * framesInfo is an array of per-frame arrays, with four values per part for tags 1 to 3 and
	 * one int per part for tag 4.
	 */
	public Object framesInfo;
	public byte framesInfoType;
	public Object framesPointBaseX;
	public byte framesPointBaseXType;
	public Object framesPointBaseY;
	public byte framesPointBaseYType;
	/**
	 * animations holds one value list per animation. animationsTimeFrameInterval holds one value
	 * per animation and stays null for format 1.
	 */
	public Object animations;
	public byte animationsInfoType;
	public Object animationsTimeFrameInterval;
	public byte animationsTimeFrameIntervalType;
	
	/**
	 * Leaves every array null and every tag 0.
	 */
	public SpriteData()
	{
		
	}
	
	/**
	 * 
	 * @param name	name of the sprite data resource
	 * 
	 * @throws	RuntimeException	If the data cannot be read
	 */
	public SpriteData(String name)
	{
		// Declared outside the try so that finally can close whatever was opened.
		InputStream is = null;
		DataInputStream dis = null;
		
		try
		{
			is = Application.openDecodedResource(name);
			dis = new DataInputStream(is);
			
			// Any leading byte other than 1 to 4 matches no case, so the object is returned with
			// null arrays and zero tags and no error is raised.
			switch(dis.readByte())
			{
				case 1:
					this.readPlain(dis);
					break;
					
				case 2:
					this.readWithTimes(dis);
					break;
					
				// Format 3 is read exactly like format 2.
				case 3:
					this.readWithTimes(dis);
					break;
					
				case 4:
					this.readTyped(dis);
					break;
			}
		}
		catch(Exception ex)
		{
			// Every failure is rethrown unchecked with the exception text and the resource name.
			// This covers I/O errors, running out of data, an unsupported tag, and a negative
			// count making array creation fail.
			throw new RuntimeException("SpriteData failed: " + ex + " " + name);
		}
		finally
		{
			// Each close has its own try, so one failing does not skip the other; errors from
			// closing are discarded.
			try
			{
				if(dis != null)
				{
					dis.close();
				}
			}
			catch(Exception ex)
			{
				
			}
			
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * Format 1 fixes every tag at 2 and reads every value as a big-endian signed short. Counts are
	 * signed shorts too, so a count stored above 32767 reads as negative and array creation fails.
	 */
	private void readPlain(DataInputStream dis) throws IOException
	{
		this.partsXType = 2;
		this.partsYType = 2;
		this.partsWType = 2;
		this.partsHType = 2;
		this.framesInfoType = 2;
		this.framesPointBaseXType = 2;
		this.framesPointBaseYType = 2;
		this.animationsInfoType = 2;
		this.animationsTimeFrameIntervalType = 2;
		
		// Parts
		int i, j, partsCount;
		// On disk, parts are interleaved as x, y, w, h per part; they are split here into four
		// parallel arrays.
		partsCount = dis.readShort();
		this.partsX = new short[partsCount];
		this.partsY = new short[partsCount];
		this.partsW = new short[partsCount];
		this.partsH = new short[partsCount];
		for(i = 0; i < partsCount; ++i)
		{
			((short[])this.partsX)[i] = dis.readShort();
			((short[])this.partsY)[i] = dis.readShort();
			((short[])this.partsW)[i] = dis.readShort();
			((short[])this.partsH)[i] = dis.readShort();
		}
		
		// Frames
		int framesCount = dis.readShort();
		this.framesInfo = new short[framesCount][];
		this.framesPointBaseX = new short[framesCount];
		this.framesPointBaseY = new short[framesCount];
		for(i = 0; i < framesCount; ++i)
		{
			((short[])this.framesPointBaseX)[i] = dis.readShort();
			((short[])this.framesPointBaseY)[i] = dis.readShort();
			
			// Each frame is stored as X, Y, a part count, then four shorts per part, kept flat; 3
			// parts give an array of 12, with part 2 at indices 8 to 11.
			int frameParts = dis.readShort();
			int fpIndex;
			
			((short[][])this.framesInfo)[i] = new short[frameParts << 2];
			
			for(j = 0; j < frameParts; ++j)
			{
				fpIndex = j << 2;
				((short[][])this.framesInfo)[i][fpIndex + 0] = dis.readShort();
				((short[][])this.framesInfo)[i][fpIndex + 1] = dis.readShort();
				((short[][])this.framesInfo)[i][fpIndex + 2] = dis.readShort();
				((short[][])this.framesInfo)[i][fpIndex + 3] = dis.readShort();
			}
		}

		// Animations
		int animCount = dis.readShort();
		this.animations = new short[animCount][];
		
		for(i = 0; i < animCount; ++i)
		{
			// Each animation is a length followed by that many shorts; a length of 0 yields an
			// empty array.
			j = dis.readShort();
			((short[][])this.animations)[i] = new short[j];
			
			for(int k = 0; k < j;)
			{
				((short[][])this.animations)[i][k++] = dis.readShort();
			}
		}
	}
	
	/**
	 * Formats 2 and 3 hold the plain data followed by one short per animation, in animation order.
	 */
	private void readWithTimes(DataInputStream dis) throws IOException
	{
		this.readPlain(dis);
		
		// The array is sized from the animation array just built, so its entries line up index for
		// index with animations.
		this.animationsTimeFrameInterval = new short[((short[][])this.animations).length];
		for(int i = 0; i < ((short[][])this.animations).length; ++i)
		{
			((short[])this.animationsTimeFrameInterval)[i] = dis.readShort();
		}
	}
	
	/**
	 * Format 4 keeps the section order of readPlain, but each array's element width comes from its
	 * tag while every count stays a signed short. The intervals are always present, after the
	 * animations.
	 */
	private void readTyped(DataInputStream dis) throws Exception
	{
		// Data types
		this.partsXType = dis.readByte();
		this.partsYType = dis.readByte();
		this.partsWType = dis.readByte();
		this.partsHType = dis.readByte();
		this.framesInfoType = dis.readByte();
		this.framesPointBaseXType = dis.readByte();
		this.framesPointBaseYType = dis.readByte();
		this.animationsInfoType = dis.readByte();
		this.animationsTimeFrameIntervalType = dis.readByte();
		
		// Parts
		int partsCount;
		partsCount = dis.readShort();
		
		// Tag 1 reads each value with readByte, so it holds -128..127; tag 2 holds shorts and tag
		// 3 ints.
		if(this.partsXType == 1)
		{
			this.partsX = new byte[partsCount];
		}
		else if(this.partsXType == 2)
		{
			this.partsX = new short[partsCount];
		}
		else if(this.partsXType == 3)
		{
			this.partsX = new int[partsCount];
		}
		else
		{
			throw new Exception("Data type partsXType " + this.partsXType + " not supported.");
		}
		
		if(this.partsYType == 1)
		{
			this.partsY = new byte[partsCount];
		}
		else if(this.partsYType == 2)
		{
			this.partsY = new short[partsCount];
		}
		else if(this.partsYType == 3)
		{
			this.partsY = new int[partsCount];
		}
		else
		{
			throw new Exception("Data type partsYType " + this.partsYType + " not supported.");
		}
		
		if(this.partsWType == 1)
		{
			this.partsW = new byte[partsCount];
		}
		else if(this.partsWType == 2)
		{
			this.partsW = new short[partsCount];
		}
		else if(this.partsWType == 3)
		{
			this.partsW = new int[partsCount];
		}
		else
		{
			throw new Exception("Data type partsWType " + this.partsWType + " not supported.");
		}
		
		if(this.partsHType == 1)
		{
			this.partsH = new byte[partsCount];
		}
		else if(this.partsHType == 2)
		{
			this.partsH = new short[partsCount];
		}
		else if(this.partsHType == 3)
		{
			this.partsH = new int[partsCount];
		}
		else
		{
			throw new Exception("Data type partsHType " + this.partsHType + " not supported.");
		}
		
		// Values are interleaved per part as in format 1, each at its own tag's width; tags 1, 1,
		// 2, 2 take 6 bytes per part.
		for(int i = 0; i < partsCount; ++i)
		{
			if(this.partsXType == 1)
			{
				((byte[])this.partsX)[i] = dis.readByte();
			}
			else if(this.partsXType == 2)
			{
				((short[])this.partsX)[i] = dis.readShort();
			}
			else if(this.partsXType == 3)
			{
				((int[])this.partsX)[i] = dis.readInt();
			}
			else
			{
				throw new Exception("Data type partsXType " + this.partsXType + " not supported.");
			}
			
			if(this.partsYType == 1)
			{
				((byte[])this.partsY)[i] = dis.readByte();
			}
			else if(this.partsYType == 2)
			{
				((short[])this.partsY)[i] = dis.readShort();
			}
			else if(this.partsYType == 3)
			{
				((int[])this.partsY)[i] = dis.readInt();
			}
			else
			{
				throw new Exception("Data type partsYType " + this.partsYType + " not supported.");
			}
			
			if(this.partsWType == 1)
			{
				((byte[])this.partsW)[i] = dis.readByte();
			}
			else if(this.partsWType == 2)
			{
				((short[])this.partsW)[i] = dis.readShort();
			}
			else if(this.partsWType == 3)
			{
				((int[])this.partsW)[i] = dis.readInt();
			}
			else
			{
				throw new Exception("Data type partsWType " + this.partsWType + " not supported.");
			}
			
			if(this.partsHType == 1)
			{
				((byte[])this.partsH)[i] = dis.readByte();
			}
			else if(this.partsHType == 2)
			{
				((short[])this.partsH)[i] = dis.readShort();
			}
			else if(this.partsHType == 3)
			{
				((int[])this.partsH)[i] = dis.readInt();
			}
			else
			{
				throw new Exception("Data type partsHType " + this.partsHType + " not supported.");
			}
		}
		
		// Frames
		int framesCount = dis.readShort();
		
		// Tags 3 and 4 both allocate int rows; they differ only in how many values each frame part
		// takes.
		if(this.framesInfoType == 1)
		{
			this.framesInfo = new byte[framesCount][];
		}
		else if(this.framesInfoType == 2)
		{
			this.framesInfo = new short[framesCount][];
		}
		else if(this.framesInfoType == 3)
		{
			this.framesInfo = new int[framesCount][];
		}
		else if(this.framesInfoType == 4)
		{
			this.framesInfo = new int[framesCount][];
		}
		else
		{
			throw new Exception("Data type framesInfoType " + this.framesInfoType + " not supported.");
		}
		
		if(this.framesPointBaseXType == 1)
		{
			this.framesPointBaseX = new byte[framesCount];
		}
		else if(this.framesPointBaseXType == 2)
		{
			this.framesPointBaseX = new short[framesCount];
		}
		else if(this.framesPointBaseXType == 3)
		{
			this.framesPointBaseX = new int[framesCount];
		}
		else
		{
			throw new Exception("Data type framesPointBaseXType " + this.framesPointBaseXType + " not supported.");
		}
		
		if(this.framesPointBaseYType == 1)
		{
			this.framesPointBaseY = new byte[framesCount];
		}
		else if(this.framesPointBaseYType == 2)
		{
			this.framesPointBaseY = new short[framesCount];
		}
		else if(this.framesPointBaseYType == 3)
		{
			this.framesPointBaseY = new int[framesCount];
		}
		else
		{
			throw new Exception("Data type framesPointBaseYType " + this.framesPointBaseYType + " not supported.");
		}
		
		// For each frame: X and Y at their own widths, a short part count, then the part data.
		for(int i = 0; i < framesCount; ++i)
		{
			if(this.framesPointBaseXType == 1)
			{
				((byte[])this.framesPointBaseX)[i] = dis.readByte();
			}
			else if(this.framesPointBaseXType == 2)
			{
				((short[])this.framesPointBaseX)[i] = dis.readShort();
			}
			else if(this.framesPointBaseXType == 3)
			{
				((int[])this.framesPointBaseX)[i] = dis.readInt();
			}
			else
			{
				throw new Exception("Data type framesPointBaseXType " + this.framesPointBaseXType + " not supported.");
			}
			
			if(this.framesPointBaseYType == 1)
			{
				((byte[])this.framesPointBaseY)[i] = dis.readByte();
			}
			else if(this.framesPointBaseYType == 2)
			{
				((short[])this.framesPointBaseY)[i] = dis.readShort();
			}
			else if(this.framesPointBaseYType == 3)
			{
				((int[])this.framesPointBaseY)[i] = dis.readInt();
			}
			else
			{
				throw new Exception("Data type framesPointBaseYType " + this.framesPointBaseYType + " not supported.");
			}
			
			int frameParts = dis.readShort();
			// Tag 4 stores one int per part instead of four values, so 3 parts give int[3] and
			// read 12 bytes, against int[12] and 48 bytes under tag 3.
			if(this.framesInfoType == 1)
			{
				((byte[][])this.framesInfo)[i] = new byte[frameParts << 2];
			}
			else if(this.framesInfoType == 2)
			{
				((short[][])this.framesInfo)[i] = new short[frameParts << 2];
			}
			else if(this.framesInfoType == 3)
			{
				((int[][])this.framesInfo)[i] = new int[frameParts << 2];
			}
			else if(this.framesInfoType == 4)
			{
				((int[][])this.framesInfo)[i] = new int[frameParts];
			}
			else
			{
				throw new Exception("Data type framesInfoType " + this.framesInfoType + " not supported.");
			}
			
			for(int j = 0; j < frameParts; ++j)
			{
				if(this.framesInfoType == 1)
				{
					int fpIndex = j << 2;
					((byte[][])this.framesInfo)[i][fpIndex + 0] = dis.readByte();
					((byte[][])this.framesInfo)[i][fpIndex + 1] = dis.readByte();
					((byte[][])this.framesInfo)[i][fpIndex + 2] = dis.readByte();
					((byte[][])this.framesInfo)[i][fpIndex + 3] = dis.readByte();
				}
				else if(this.framesInfoType == 2)
				{
					int fpIndex = j << 2;
					((short[][])this.framesInfo)[i][fpIndex + 0] = dis.readShort();
					((short[][])this.framesInfo)[i][fpIndex + 1] = dis.readShort();
					((short[][])this.framesInfo)[i][fpIndex + 2] = dis.readShort();
					((short[][])this.framesInfo)[i][fpIndex + 3] = dis.readShort();
				}
				else if(this.framesInfoType == 3)
				{
					int fpIndex = j << 2;
					((int[][])this.framesInfo)[i][fpIndex + 0] = dis.readInt();
					((int[][])this.framesInfo)[i][fpIndex + 1] = dis.readInt();
					((int[][])this.framesInfo)[i][fpIndex + 2] = dis.readInt();
					((int[][])this.framesInfo)[i][fpIndex + 3] = dis.readInt();
				}
				else if(this.framesInfoType == 4)
				{
					((int[][])this.framesInfo)[i][j] = dis.readInt();
				}
				else
				{
					throw new Exception("Data type framesInfoType " + this.framesInfoType + " not supported.");
				}
			}
		}
		
		// Animations
		int animCount = dis.readShort();
		
		// Animations accept only tags 1 to 3; they have no one-value form.
		if(this.animationsInfoType == 1)
		{
			this.animations = new byte[animCount][];
		}
		else if(this.animationsInfoType == 2)
		{
			this.animations = new short[animCount][];
		}
		else if(this.animationsInfoType == 3)
		{
			this.animations = new int[animCount][];
		}
		else
		{
			throw new Exception("Data type animationsInfoType " + this.animationsInfoType + " not supported.");
		}
		
		for(int i = 0; i < animCount; ++i)
		{
			// The animation length is a signed short whatever the tag.
			int j = dis.readShort();
			
			if(this.animationsInfoType == 1)
			{
				((byte[][])this.animations)[i] = new byte[j];
			}
			else if(this.animationsInfoType == 2)
			{
				((short[][])this.animations)[i] = new short[j];
			}
			else if(this.animationsInfoType == 3)
			{
				((int[][])this.animations)[i] = new int[j];
			}
			else
			{
				throw new Exception("Data type animationsInfoType " + this.animationsInfoType + " not supported.");
			}
			
			for(int k = 0; k < j;)
			{
				if(this.animationsInfoType == 1)
				{
					((byte[][])this.animations)[i][k++] = dis.readByte();
				}
				else if(this.animationsInfoType == 2)
				{
					((short[][])this.animations)[i][k++] = dis.readShort();
				}
				else if(this.animationsInfoType == 3)
				{
					((int[][])this.animations)[i][k++] = dis.readInt();
				}
				else
				{
					throw new Exception("Data type animationsInfoType " + this.animationsInfoType + " not supported.");
				}
			}
		}
		
		// Unlike format 1, the interval array is always read here, one value per animation, after
		// all the animation lists.
		if(this.animationsTimeFrameIntervalType == 1)
		{
			this.animationsTimeFrameInterval = new byte[animCount];
		}
		else if(this.animationsTimeFrameIntervalType == 2)
		{
			this.animationsTimeFrameInterval = new short[animCount];
		}
		else if(this.animationsTimeFrameIntervalType == 3)
		{
			this.animationsTimeFrameInterval = new int[animCount];
		}
		else
		{
			throw new Exception("Data type animationsTimeFrameIntervalType " + this.animationsTimeFrameIntervalType + " not supported.");
		}
		
		for(int i = 0; i < animCount; ++i)
		{
			if(this.animationsTimeFrameIntervalType == 1)
			{
				((byte[])this.animationsTimeFrameInterval)[i] = dis.readByte();
			}
			else if(this.animationsTimeFrameIntervalType == 2)
			{
				((short[])this.animationsTimeFrameInterval)[i] = dis.readShort();
			}
			else if(this.animationsTimeFrameIntervalType == 3)
			{
				((int[])this.animationsTimeFrameInterval)[i] = dis.readInt();
			}
			else
			{
				throw new Exception("Data type animationsTimeFrameIntervalType " + this.animationsTimeFrameIntervalType + " not supported.");
			}
		}
	}
}
