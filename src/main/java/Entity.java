/**
 * Shared state of a game entity: position, health, mana, damage, animation index and draw flags,
 * which subclasses such as Actor update each tick.
 */
public abstract class Entity {

    public byte action;
    public int posX, posY;
    public int probeX, probeY;
    public short health, mana;
    public short maxHealth, maxMana;
    public short damage;
    public boolean flipped, hidden, needsRedraw;
    public byte frameLimit;
    public int frameIndex;
    public byte[] buffer;
    public short baseDamage;
    public byte typeId;
}
