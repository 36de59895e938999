/** Empty placeholder class. */
public final class EmptyMarker
{
}
