package app.core;

import com.hierynomus.ntlm.messages.NtlmNegotiateFlag;
import com.hierynomus.ntlm.messages.NtlmPacket;
import com.hierynomus.protocol.commons.Charsets;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.protocol.commons.buffer.Buffer;

import java.util.EnumSet;

/**
 * <pre>
 *  NEGOTIATE_MESSAGE
 *  The NEGOTIATE_MESSAGE defines an NTLM Negotiate message that is sent from the client
 *  to the server. This message allows the client to specify its supported NTLM options to
 *  the server.
 *
 *  0                   1                   2                   3
 *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * ----------------------------------------------------------------
 *  |                            Signature                          |
 * ----------------------------------------------------------------
 *  |                        MessageType = 0x00000001               |
 * ----------------------------------------------------------------
 *  |                         NegotiateFlags                        |
 * ----------------------------------------------------------------
 *  |         DomainNameLen         |      DomainNameMaxLen         |
 * ----------------------------------------------------------------
 *  |                         DomainNameBufferOffset                |
 * ----------------------------------------------------------------
 *  |         WorkstationLen        |     WorkstationMaxLen         |
 * ----------------------------------------------------------------
 *  |                      WorkstationBufferOffset                  |
 * ----------------------------------------------------------------
 *  </pre>
 */
public class NtlmNegotiateMessage extends NtlmPacket {
  public static final long NEGOTIATE_FLAGS;

  public long negotiateFlags;

  public NtlmNegotiateMessage() {
    this.negotiateFlags = NEGOTIATE_FLAGS;
  }

  public void write(Buffer.PlainBuffer buffer) {
    buffer.putString("NTLMSSP\u0000", Charsets.US_ASCII);
    buffer.putUInt32(1L);
    buffer.putUInt32((long) this.negotiateFlags);
    buffer.putUInt16(0);
    buffer.putUInt16(0);
    buffer.putUInt32(0L);
    buffer.putUInt16(0);
    buffer.putUInt16(0);
    buffer.putUInt32(0L);
  }

  static {
    NEGOTIATE_FLAGS = (long) EnumWithValue.EnumUtils.toLong(EnumSet.of(NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_56,
            NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_128, NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_TARGET_INFO,
            NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY, NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_SIGN,
            NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_ALWAYS_SIGN, NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_KEY_EXCH,
            NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_NTLM, NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_NTLM,
            NtlmNegotiateFlag.NTLMSSP_REQUEST_TARGET, NtlmNegotiateFlag.NTLMSSP_NEGOTIATE_UNICODE));
  }
}
