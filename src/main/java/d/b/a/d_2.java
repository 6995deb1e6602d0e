package d.b.a;

/**
 * Adds no members; it supplies itself as the first type argument of its base.
 */
public final class d_2<TranscodeType> extends o<d_2<TranscodeType>, TranscodeType> {}
