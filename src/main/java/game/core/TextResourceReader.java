/*
 * Reads a whole text resource into memory on first use and serves it as characters or lines from
 * one shared position. The constructor accepts only the encodings UTF8 and Unicode. loadText
 * decodes the full byte stream once, the first time readLine, readAll or read is called, and
 * strips a leading U+FEFF. read, readLine and readAll all advance the same position, so mixing
 * them continues where the previous call stopped.
 */
package game.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class TextResourceReader extends Reader
{
    private InputStream input;
    public String text;
    private int encodingMode;
    private int position;

    public TextResourceReader(InputStream input,String encoding) throws UnsupportedEncodingException
    {
        this.input=input;
        // Maps the encoding name to the mode loadText switches on: 10 for UTF8 and 20 for Unicode.
        // Any other name throws.
        if("UTF8".equals(encoding))
        {
            encodingMode = 10;
        }
        else
        {
            if (!"Unicode".equals(encoding))
                throw new UnsupportedEncodingException(encoding);
            encodingMode = 20;
        }
    }

    public String readLine() throws IOException
    {
        if(text == null)
        {
            loadText();
        }
        if(position>=text.length())
        {
            return null;
        }
        // Lines end at '\n' and any trailing '\r' is removed. A final line without a newline is
        // returned whole.
        int pos = text.indexOf('\n', position);
        if(pos == -1)
        {
            int lastpos = position;
            position = text.length();
            return text.substring(lastpos);
        }
        String line = text.substring(position, pos);
        position = pos + 1;
        if(line.endsWith("\r"))
        {
            return line.substring(0, line.length() - 1);
        } else
        {
            return line;
        }
    }

    public String readAll() throws IOException
    {
        if(text == null)
        {
            loadText();
        }
        // Returns null when nothing is left, rather than an empty string.
        if(position>=text.length())
        {
            return null;
        }
        StringBuffer sb=new StringBuffer();
        String line="";
        // Collects the remaining lines, dropping empty ones and ending each kept line with '\n',
        // so "a\n\nb" yields "a\nb\n".
        while((line=readLine())!=null)
        {
            if (!line.equals(""))
            {
                sb.append(line);
                sb.append('\n');
            }
        }
        String str=sb.toString();
           System.out.println(str);
        return str;

    }

    public int read(char cbuf[], int off, int len) throws IOException
    {
        if(text == null)
        {
            loadText();
        }
        if(position>=text.length())
        {
            return -1;
        }
        // Copies at most the characters that remain, so the count returned can be below len. -1
        // marks the end.
        if(len > text.length() - position)
        {
            len = text.length() - position;
        }
        text.getChars(position, position + len, cbuf, off);
        position += len;
        return len;
    }

    public void close() throws IOException
    {
        input.close();
    }

    public void loadText() throws IOException
    {
        try
        {
            byte b[] = new byte[4096];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);// 记录ByteArrayOutputStream内数据的长度信息，用于创建DataInputStream对象
            out.write(0);
            // Keeps reading while read returns a positive count, and the -1 returned at end of
            // stream stops the loop.
            for(int c = input.read(b); c > 0; c = input.read(b))
            {
                out.write(b, 0, c);
            }
            out.close();
            b = out.toByteArray();
            // The two reserved bytes become a big-endian length of the content so that readUTF can
            // decode the whole buffer; 300 content bytes give 0x01 and 0x2C. Only 16 bits are
            // stored, so UTF8 text must fit in 65535 bytes.
            b[0] = (byte)((b.length - 2 & 0xff00) >> 8&0xff);
            b[1] = (byte)(b.length - 2&0xff);
            switch(encodingMode)
            {
            case 10:
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                text = in.readUTF();
                in.close();
                break;

           case 20:
                StringBuffer sb1=new StringBuffer();
                // The first two content bytes are read big-endian to detect a byte-order mark.
                // 0xFEFF means big-endian and is skipped, 0xFFFE means little-endian and swaps the
                // byte offsets, and anything else is kept as the first big-endian character.
                char c1 = (char)((b[2] << 8) & 0xff00 | ( b[3]<<0)&0xff);

                // offsets of the high and low byte within each UTF-16 unit
                int highOffset=0;
                int lowOffset=1;
                switch(c1)
                {
                    case '\ufeff':
                    {
                        break;
                    }
                    case 65534:
                    {
                        highOffset=1;
                        lowOffset=0;
                        break;
                    }
                    default:
                    {
                        sb1.append(c1);
                        break;
                    }
                }
                // Each later byte pair forms one UTF-16 unit. The loop reads b[i+1], so the
                // content needs an even byte count and at least two bytes for the mark check,
                // otherwise the index error surfaces as an IOException.
                for(int i= 4; i < b.length; i+=2)
                {
                    int k1=(b[i+highOffset] << 8) & 0xff00 | ( b[i+lowOffset]<<0)&0xff;
                    sb1.append((char)(k1));
                }

                text = sb1.toString();
                System.out.println("str is "+text);
            }
            // A UTF-8 mark decodes to U+FEFF, so this removes it in either mode.
            if(text.startsWith("\ufeff"))
            {
                text = text.substring(1);
            }
        }
        catch(Exception e)
        {
            System.out.println("e is "+e.toString());
            // Any failure during decoding is rethrown as an IOException carrying the original
            // message.
            throw new IOException(e.toString());
        }
    }
}
