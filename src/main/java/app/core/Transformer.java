package app.core;

/**
 * Input to output transformation.
 */
public interface Transformer {
    /**
     * Transformation function.
     *
     * @param input data to be transformed.
     * @return transformed data.
     */
    Object apply(Object input);
}
