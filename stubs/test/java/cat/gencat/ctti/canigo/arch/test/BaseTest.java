package cat.gencat.ctti.canigo.arch.test;

/**
 * Stand-in for the BaseTest of the architecture's test support module, which is not available
 * here: the base class that the tests extend; it adds nothing.
 */
public abstract class BaseTest {
}
