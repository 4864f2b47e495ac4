/*
 * Plain record for one particle placement: id, tag, CGPoint offset and delay, stored as given,
 * with the point kept by reference.
 */
package net.talveren.android.pf.greeapp57501;

import org.cocos2d.types.CGPoint;

class ParticleSettings{
public int _pid;
public int _tag;
public CGPoint _offset;
public float _delay;

ParticleSettings(int pid,int tag,CGPoint offset,float delay){
	_pid = pid;
	_tag = tag;
	_offset = offset;
	_delay = delay;
}
}
