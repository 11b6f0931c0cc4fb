package unnamed;

/**
 * The type every chunk connection has; what it does when it opens, closes or gets named data is
 * declared by ChunkConnection.
 */
public interface ConnectionListener {
}
