/*
 * Single-method contract that turns one object into another, usable as a lambda target.
 */
package unnamed;

/**
 * 映射器，将一个值映射为另一个值。<br>
 * 其本质是函数式接口
 */
public interface Mapper
{
    Object apply(Object o);
}
