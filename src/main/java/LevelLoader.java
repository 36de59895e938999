import java.io.IOException;
import java.io.InputStream;

public final class LevelLoader 
{
	public int width;
	
	public int height;
	
	public int laps;
	
	public int[] cells;
	
	private int checkpointCount;
	
	public int startX;
	
	public int startY;
	
	public int cp1X;
	
	public int cp1Y;
	
	public int cp2X;
	
	public int cp2Y;
	
	public int cp3X;
	
	public int cp3Y;
	
	public int cp4X;
	
	public int cp4Y;
	
	public final void load(int levelId)
	{
		InputStream in = this.getClass().getResourceAsStream("/res/level." + levelId);
		
		int ch = 0;
		int s = 0;
		
		String[] lines = new String[11];
		
		lines[0] = ""; lines[1] = ""; lines[2] = ""; lines[3] = ""; lines[4] = "";
		lines[5] = ""; lines[6] = ""; lines[7] = ""; lines[8] = ""; lines[9] = ""; lines[10] = "";
		
		try 
		{
			while (true) 
			{
				ch = in.read();
				if (ch == -1) break;
				
				switch (ch)
				{
					case ';':
					{
					    // Increment the lines.
					    s++;
					    break;
					}
					case 13: case 10: case 32: case 9:
					{
					    // Ignore.
					    break;
					}
					default:
					{
					    // Retrieve the character.
					    Character c = new Character((char)ch);
					    lines[s] += c.toString();
					    break;
					}
				} 
			}
			in.close();
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}

		// Retrieve the level sizes and info from the text.
		String startPoints = "";
		String goalPoints = null;
		String checkPoints = null;
		
		String map2 = "";
		
		String cpX = "";
		String cpY = "";
		String cp3Points = "";
		String cp4Points = "";
		
		int i;
		
		for (i=0; i<lines.length; i++)
		{
			String l = lines[i];
			int index = l.indexOf("=") + 1;
			String n = l.substring(index);

			index = l.indexOf("Type=");
			if (index == 0) 
			{
				int type = Integer.parseInt(n);
			}
			index = l.indexOf("Width=");
			if (index == 0) 
			{
				this.width = Integer.parseInt(n);
			}
			index = l.indexOf("Height=");
			if (index == 0)
			{
				this.height = Integer.parseInt(n);
			}
			index = l.indexOf("Laps=");
			if (index == 0)
			{
				this.laps = Integer.parseInt(n);
			}
			index = l.indexOf("CheckPoints=");
			if (index == 0)
			{
				checkpointCount = Integer.parseInt(n);
			}
			
			index = l.indexOf("Start=");
			if (index == 0)
			{
				startPoints = n;
			}
			index = l.indexOf("Goal=");
			index = l.indexOf("CP1=");
			if (index == 0)
			{
				cpX = n;
			}
			index = l.indexOf("CP2=");
			if (index == 0)
			{
				cpY = n;
			}
			index = l.indexOf("CP3=");
			if (index == 0)
			{
				cp3Points = n;
			}
			index = l.indexOf("CP4=");
			if (index == 0)
			{
				cp4Points = n;
			}
			index = l.indexOf("Map=");
			if (index == 0)
			{
				map2 = n;
			}
		}
		
		// Declare a comma string index value.
		int index = 0;
		
		// Retrieve the start point location.
		while (startPoints.length() > 0)
		{
			index = startPoints.indexOf(",");
			startX = Integer.parseInt(startPoints.substring(0, index));
			startY = Integer.parseInt(startPoints.substring(index + 1));
			startPoints = "";
		}
		
		// CP1

		while (cpX.length() > 0)
		{
			index = cpX.indexOf(",");
			cp1X = Integer.parseInt(cpX.substring(0, index));
			cp1Y = Integer.parseInt(cpX.substring(index + 1));
			cpX = "";
		}

		// CP2

		while (cpY.length() > 0)
		{
			index = cpY.indexOf(",");
			cp2X = Integer.parseInt(cpY.substring(0, index));
			cp2Y = Integer.parseInt(cpY.substring(index + 1));
			cpY = "";
		}
		
		// CP3

		while (cp3Points.length() > 0)
		{
			index = cp3Points.indexOf(",");
			cp3X = Integer.parseInt(cp3Points.substring(0, index));
			cp3Y = Integer.parseInt(cp3Points.substring(index + 1));
			cp3Points = "";
		}
		
		// CP4

		while (cp4Points.length() > 0)
		{
			index = cp4Points.indexOf(",");
			cp4X = Integer.parseInt(cp4Points.substring(0, index));
			cp4Y = Integer.parseInt(cp4Points.substring(index + 1));
			cp4Points = "";
		}
		
		
		// Retrieve the level map from the text map.
		i = 0;
		
		cells = new int[width * height];
		
		while (map2.length() > 0)
		{
			if ((index = map2.indexOf(",")) >= 0)
			{
				cells[i] = Integer.parseInt(map2.substring(0, index));
				map2 = map2.substring(index + 1);
			}
			else
			{
				cells[i] = Integer.parseInt(map2);
				map2 = "";
			}
			i++;
		}
	}
}
