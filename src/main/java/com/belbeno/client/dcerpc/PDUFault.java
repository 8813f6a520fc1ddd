package com.belbeno.client.dcerpc;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps 32-bit DCERPC fault status codes to named constants, one constant per code.
 */
public enum PDUFault {
    // DCERPC errors:
    UNKNOWN(0),
    NCA_S_FAULT_OTHER(0x00000001),
    NCA_S_FAULT_ACCESS_DENIED(0x00000005),
    NCA_S_FAULT_NDR(0x000006f7),
    NCA_S_FAULT_CANT_PERFORM(0x000006d8),
    NCA_S_FAULT_INT_DIV_BY_ZERO(0x1c000001),
    NCA_S_FAULT_ADDR_ERROR(0x1c000002),
    NCA_S_FAULT_FP_DIV_ZERO(0x1c000003),
    NCA_S_FAULT_FP_UNDERFLOW(0x1c000004),
    NCA_S_FAULT_FP_OVERFLOW(0x1c000005),
    NCA_S_FAULT_INVALID_TAG(0x1c000006),
    NCA_S_FAULT_INVALID_BOUND(0x1c000007),
    NCA_RPC_VERSION_MISMATCH(0x1c000008),
    NCA_UNSPEC_REJECT(0x1c000009),
    NCA_S_BAD_ACTID(0x1c00000a),
    NCA_WHO_ARE_YOU_FAILED(0x1c00000b),
    NCA_MANAGER_NOT_ENTERED(0x1c00000c),
    NCA_S_FAULT_CANCEL(0x1c00000d),
    NCA_S_FAULT_ILL_INST(0x1c00000e),
    NCA_S_FAULT_FP_ERROR(0x1c00000f),
    NCA_S_FAULT_INT_OVERFLOW(0x1c000010),
    NCA_S_FAULT_PIPE_EMPTY(0x1c000014),
    NCA_S_FAULT_PIPE_CLOSED(0x1c000015),
    NCA_S_FAULT_PIPE_ORDER(0x1c000016),
    NCA_S_FAULT_PIPE_DISCIPLINE(0x1c000017),
    NCA_S_FAULT_PIPE_COMM_ERROR(0x1c000018),
    NCA_S_FAULT_PIPE_MEMORY(0x1c000019),
    NCA_S_FAULT_CONTEXT_MISMATCH(0x1c00001a),
    NCA_S_FAULT_REMOTE_NO_MEMORY(0x1c00001b),
    NCA_INVALID_PRES_CONTEXT_ID(0x1c00001c),
    NCA_UNSUPPORTED_AUTHN_LEVEL(0x1c00001d),
    NCA_INVALID_CHECKSUM(0x1c00001f),
    NCA_INVALID_CRC(0x1c000020),
    NCS_S_FAULT_USER_DEFINED(0x1c000021),
    NCA_S_FAULT_TX_OPEN_FAILED(0x1c000022),
    NCA_S_FAULT_CODESET_CONV_ERROR(0x1c000023),
    NCA_S_FAULT_OBJECT_NOT_FOUND(0x1c000024),
    NCA_S_FAULT_NO_CLIENT_STUB(0x1c000025),
    NCA_OP_RNG_ERROR(0x1C010002),
    NCA_UNK_IF(0x1C010003),
    NCA_WRONG_BOOT_TIME(0x1C010006),
    NCA_S_YOU_CRASHED(0x1C010009),
    NCA_PROTO_ERROR(0x1C01000B),
    NCA_OUT_ARGS_TOO_BIG(0x1C010013),
    NCA_SERVER_TOO_BUSY(0x1C010014),
    NCA_UNSUPPORTED_TYPE(0x1C010017),

    /**
     * Codes above 0x7FFFFFFF become negative when cast to int. For example, 0x80004001 is
     * -2147467263, so a status read as a signed 32-bit int matches these directly.
     */
    E_NOTIMPL((int)0x80004001),
    E_POINTER((int)0x80004003),
    E_AOBRT((int)0x80004004),
    E_UNEXPECTED((int)0x8000FFFF),
    RPC_E_SERVERFAULT((int)0x80010105),
    RPC_E_DISCONNECTED((int)0x80010108),
    RPC_E_INVALID_IPID((int)0x80010113),
    RPC_E_TIMEOUT((int)0x8001011F),
    DISP_E_MEMBERNOTFOUND((int)0x80020003),
    DISP_E_UNKNOWNNAME((int)0x80020006),
    DISP_E_BADPARAMCOUNT((int)0x8002000E),
    CBA_E_MALFORMED((int)0x8004CB00),
    CBA_E_UNKNOWNOBJECT((int)0x8004CB01),
    CBA_E_INVALIDID((int)0x8004CB05),
    CBA_E_INVALIDCOOKIE((int)0x8004CB09),
    CBA_E_QOSTYPEUNSUPPORTED((int)0x8004CB0B),
    CBA_E_QOSVALUEUNSUPPORTED((int)0x8004CB0C),
    CBA_E_NOTAPPLICABLE((int)0x8004CB0F),
    CBA_E_LIMITVIOLATION((int)0x8004CB12),
    CBA_E_QOSTYPENOTAPPLICABLE((int)0x8004CB13),
    CBA_E_OUTOFPARTNERACCOS((int)0x8004CB18),
    CBA_E_FLAGUNSUPPORTED((int)0x8004CB1C),
    CBA_E_FRAMECOUNTUNSUPPORTED((int)0x8004CB23),
    CBA_E_MODECHANGE((int)0x8004CB25),
    E_OUTOFMEMORY((int)0x8007000E),
    E_INVALIDARG((int)0x80070057),
    RPC_S_PROCNUM_OUT_OF_RANGE((int)0x800706D1),
    OR_INVALID_OXID((int)0x80070776);

    /** Map of enum values keyed by enum value */
    private static final Map<Integer, PDUFault> VALUE_MAP;
    static {
        // Filled once after all constants exist. A duplicate value would make the later constant
        // win in lookups.
        VALUE_MAP = new HashMap<Integer, PDUFault>();
        for (PDUFault item : values())
            VALUE_MAP.put(item.getValue(), item);
    }

    /** Value of the enum */
    private final int value;

    /**
     * Create an enum
     * @param value value of the constant
     */
    PDUFault(final int value) {
        this.value = value;
    }

    /**
     * Look up the constant for a value.
     * Returns UNKNOWN if value is not matched
     * @param value value for the enum value
     * @return matching PDUFault constant
     */
    public static PDUFault fromValue(int value) {
        // The lookup is by boxed value. An unmatched code maps to UNKNOWN, so this never returns
        // null.
        PDUFault item = VALUE_MAP.get(value);
        return item == null ? UNKNOWN : item;
    }

    /**
     * Get the value of this enum constant.
     * @return value
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The result differs from name(), so valueOf(toString()) fails. Use name() when
        // round-tripping.
        return name().toLowerCase();
    }
}
