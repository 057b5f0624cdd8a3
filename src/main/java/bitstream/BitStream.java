package bitstream;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.bind.annotation.XmlElement;

/**
 * A configuration bit stream file (.bit or .bin). JAXB saves it by its path inside each setup, and
 * needs the no-argument constructor to read it back.
 */
public class BitStream
{
	@XmlElement
	private String FilePath;

	public BitStream()
	{
		this("");
	}

	/**
	 * An empty path stands for no file.
	 */
	public BitStream(String FilePath)
	{
		this.FilePath = FilePath;
	}

	public BitStream(File file)
	{
		this(file.getAbsolutePath());
	}

	public String getFileName()
	{
		return new File(FilePath).getName();
	}

	public String getFileAbsolutePath()
	{
		return new File(FilePath).getAbsolutePath();
	}

	/**
	 * The whole file, read afresh on every call.
	 */
	public byte[] GetData() throws IOException
	{
		return Files.readAllBytes(new File(FilePath).toPath());
	}
}
