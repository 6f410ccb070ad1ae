# STAND-IN for the CFR recorder app on the VCI (its Lua scripts are not rebuilt): writes a recorded file
# CFRRecording<n>.dat as CFRUploadConvertHelper reads it, for the VCM II stand-in's file store (-Dfdt.vci.files).
# usage: python3 stubs/vci/make-cfr-recording.py <vci folder>/CFRRecording1.dat ECT=1 FLI=1:64,128,192
#   (PCM parameters with their DID byte sizes and, after ':', their three raw sample values (default 0x50/0x60/0x70
#   plus the parameter's index); samples 1 s apart, recorded now, and the pre-trigger DTCs P003A, P0171)
import struct, sys, time
def text(s, n): return s.encode('ascii').ljust(n, b' ')
def dat(module, params, codes):
    b = struct.pack('<B', 1) + text(time.strftime('%m/%d/%Y'), 10) + text(time.strftime('%H:%M:%S'), 8) + text(module, 50) + text(params[0][0], 50)
    b += struct.pack('<BiI', 0, 0, 2)
    b += text(module, 50) + struct.pack('<HHHH', len(params), 5 * len(codes), 0, 0)
    for typ, code in codes: b += struct.pack('<BI', typ, code)
    for name, size, samples in params:
        b += text(name, 50) + struct.pack('<HI', size, len(samples))
        for t, v in samples: b += struct.pack('<I', t) + v.to_bytes(size, 'little')
    return b + struct.pack('<I', 0)
sizes = dict(a.split('=') for a in sys.argv[2:])
def values(i, s): return [int(v, 0) for v in s.split(':')[1].split(',')] if ':' in s else [0x50 + i, 0x60 + i, 0x70 + i]
params = [(n, int(s.split(':')[0]), list(zip([1, 2, 3], values(i, s)))) for i, (n, s) in enumerate(sizes.items())]
open(sys.argv[1], 'wb').write(dat('PCM', params, [(1, 0x003A0008), (1, 0x01710009)]))
