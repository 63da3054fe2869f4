// Stand-in for Decoder.BASE64Decoder, a Base64 decoder library that is not served here.
// It decodes nothing, on purpose: the u_* URLs stay hidden, so decodeBuffer always throws and
// DataPreferences.parse returns null through its own error path.
package Decoder;

import java.io.IOException;

public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		// Valid Base64 throws too, where the library returns the decoded bytes.
		throw new IOException("stand-in decoder: decodes nothing");
	}
}
