/**
 * Fixed-capacity Sprite2 list with a live count: insert shifts later items right by one, add
 * appends, clear resets only count, and exceeding capacity throws ArrayIndexOutOfBoundsException.
 */
public class SpriteList {
    public Sprite2[] items;
    public int count;

    public SpriteList(int n) {
        this.items = new Sprite2[n];
    }

    public Sprite2 get(int n) {
        return this.items[n];
    }

    public void insert(Sprite2 sprite2, int n) {
        System.arraycopy(this.items, n, this.items, n + 1, this.count - n);
        this.items[n] = sprite2;
        ++this.count;
    }

    public void add(Sprite2 sprite2) {
        this.items[this.count++] = sprite2;
    }

    public void clear() {
        this.count = 0;
    }
}
