// Stand-in for the tun2socks bridge hev.htproxy.TProxyService (JNI, not served): a device-level
// bridge that moves no packets. It checks that its config file exists and keeps the config path
// and TUN descriptor it was started with until it is stopped.
package hev.htproxy

import java.io.File

class TProxyService {
    @Volatile
    private var configPath: String? = null

    @Volatile
    private var tunFd: Int = -1

    fun TProxyStartService(configPath: String, fd: Int) {
        check(File(configPath).isFile) { "config not found: $configPath" }
        this.configPath = configPath
        tunFd = fd
    }

    fun TProxyStopService() {
        configPath = null
        tunFd = -1
    }
}
